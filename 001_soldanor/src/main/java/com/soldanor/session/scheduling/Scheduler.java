package com.soldanor.session.scheduling;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread of the sessions' outbound work: their frames are written on it in turn (its
 * dispatcher), and their time-outs are run on it.
 */
public class Scheduler {
    private final ScheduledExecutorService executor;

    public Scheduler(String name) {
        executor = new ScheduledThreadPoolExecutor(1, r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    /** Where the sessions' frames are written. */
    public Executor getDispatcher() {
        return executor;
    }

    /** Runs the task once, after the delay (ms). */
    public ScheduledFuture<?> schedule(Runnable task, long delay) {
        return executor.schedule(task, delay, TimeUnit.MILLISECONDS);
    }
}
