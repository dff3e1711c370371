package com.soldanor.control;

import com.soldanor.core.io.Transport;
import com.soldanor.subscription3.CallGuard;

/** The keepalive period of a session's stream. */
public final class Throughput {
    private Throughput() {
    }

    /** The keepalive that the limits set, or else the listener's default (ms; 0: none). */
    public static long compute(CallGuard.Listener listener, Transport.Remote remote, CallGuard.Limits limits) {
        long keepalive = limits.getKeepalive();
        return keepalive > 0 ? keepalive : listener.getSettings().defaultKeepaliveMillis;
    }
}
