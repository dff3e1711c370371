package com.soldanor.util;

/** The time a named step takes, from {@link Measurements#start} to {@link #stop()}. */
public class Measurement {
    private final long start;
    private final String name;
    private volatile long elapsed = -1L;

    Measurement(long start, String name) {
        this.start = start;
        this.name = name;
    }

    /** Ends the measurement; gives the elapsed nanoseconds. */
    public long stop() {
        elapsed = Measurements.CLOCK.now() - start;
        return elapsed;
    }

    public long getElapsed() {
        return elapsed;
    }

    public String getName() {
        return name;
    }
}
