package com.soldanor.protocol;

/** Stamps of the frames written at once: the session's monotonic time. */
public final class Timestamps {

    private Timestamps() {
    }

    public static long nanos(SessionContext context) {
        return context.nanoTime();
    }
}
