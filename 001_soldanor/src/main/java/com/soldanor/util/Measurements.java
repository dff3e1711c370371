package com.soldanor.util;

/** Starts {@link Measurement}s on the clock of the measurements. */
public final class Measurements {
    /** A monotonic clock, in nanoseconds. */
    public static final class Clock {
        public long now() {
            return System.nanoTime();
        }
    }

    public static final Clock CLOCK = new Clock();

    private Measurements() {
    }

    public static Measurement start(long now, String name) {
        return new Measurement(now, name);
    }
}
