package com.soldanor.session.scheduling;

import com.soldanor.subscriptions.ConnectionSettings;

/**
 * The timing a session's outbound flow is held to: the connection's settings, the lag allowed
 * (ns), the idle and lag time-outs (ms, -1 for none), the period of its checks, and whether its
 * limits are ignored (an unbounded session).
 */
public class SessionPolicy {
    public final ConnectionSettings settings;
    public final long lag;
    public final long idleTimeout;
    public final long lagTimeout;
    public final long period;
    public final boolean ignoreLimits;

    public SessionPolicy(ConnectionSettings settings, long lag, long idleTimeout, long lagTimeout, long period,
            boolean ignoreLimits) {
        this.settings = settings;
        this.lag = lag;
        this.idleTimeout = idleTimeout;
        this.lagTimeout = lagTimeout;
        this.period = period;
        this.ignoreLimits = ignoreLimits;
    }
}
