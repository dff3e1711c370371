package com.soldanor.dispatch.sender;

import java.util.concurrent.ScheduledExecutorService;

/** What the senders of one session share: the scheduler of deferred work and the session's bandwidth. */
public class SenderContext {
    private final ScheduledExecutorService scheduler;
    private final Bandwidth bandwidth;

    public SenderContext(ScheduledExecutorService scheduler, Bandwidth bandwidth) {
        this.scheduler = scheduler;
        this.bandwidth = bandwidth;
    }

    public ScheduledExecutorService getScheduler() {
        return scheduler;
    }

    public Bandwidth getBandwidth() {
        return bandwidth;
    }
}
