package com.soldanor.internal.session;

import com.soldanor.session.internal.InternalSession;

/**
 * The options of a session's controller: whether the session's lag is bounded, whether its frames
 * are timed, and the lag its stream is allowed (ns); and the session's clock, which counts the
 * nanoseconds since the options were made.
 */
public class SessionOptions implements InternalSession {
    private final boolean bounded;
    private final boolean timed;
    private final long lagTimeout;
    private final long origin = System.nanoTime();

    public SessionOptions(boolean bounded, boolean timed, long lagTimeout) {
        this.bounded = bounded;
        this.timed = timed;
        this.lagTimeout = lagTimeout;
    }

    public boolean isBounded() {
        return bounded;
    }

    public boolean isTimed() {
        return timed;
    }

    public long getLagTimeout() {
        return lagTimeout;
    }

    @Override
    public long currentTime() {
        return System.nanoTime() - origin;
    }
}
