package com.soldanor.m.request;

import com.soldanor.concurrent.TaskScheduler;
import com.soldanor.registry.ServerCore;

/**
 * What the session requests share: the session table, the server's configuration (its most
 * sessions), the timer of the sessions and the longest life of a session. The start registers
 * it in {@link com.soldanor.core.Services}.
 */
public class ServerContext {
    public final SessionTable sessions = new SessionTable();
    public final ServerCore config;
    public final TaskScheduler timer;
    /** The longest life of a session (ms; Long.MAX_VALUE: no limit). */
    public final long maxTimeout;
    private final SessionTable.Sweep sweep;

    /**
     * @param sweepPeriod how often (ms) the sessions whose client stopped sending are looked for, and
     *     those to drain closed
     */
    public ServerContext(ServerCore config, TaskScheduler timer, long maxTimeout, long sweepPeriod) {
        this.config = config;
        this.timer = timer;
        this.maxTimeout = maxTimeout > 0 ? maxTimeout : Long.MAX_VALUE;
        this.sweep = sessions.startSweep(timer, sweepPeriod, config::getDrainSpeed);
    }

    /** Stops looking for idle sessions. */
    public void stop() {
        sweep.stop();
    }
}
