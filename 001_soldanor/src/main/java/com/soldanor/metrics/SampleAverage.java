package com.soldanor.metrics;

/**
 * Average value of the samples of a {@link Meter} over the last sampling period: at every
 * {@link #update()} the samples recorded since the previous one (plus those given to
 * {@link #add}) make the new average. A cumulative average counts all samples since the start.
 */
public class SampleAverage {
    private final Meter source;
    private final boolean cumulative;
    private long lastWeight;
    private long lastTotal;
    private long extraWeight;
    private long extraTotal;
    private volatile double average;

    public SampleAverage(Meter source, boolean cumulative) {
        this.source = source;
        this.cumulative = cumulative;
    }

    /** Adds samples of the given total and closes the period. */
    public synchronized void add(long weight, long total) {
        extraWeight += weight;
        extraTotal += total;
        update();
    }

    /** Closes the period and computes its average. */
    public synchronized void update() {
        long weight = source.weight();
        long total = source.total();
        long w = weight - lastWeight + extraWeight;
        long t = total - lastTotal + extraTotal;
        if (w > 0) {
            average = (double) t / w;
        } else if (!cumulative) {
            average = 0;
        }
        if (!cumulative) {
            lastWeight = weight;
            lastTotal = total;
            extraWeight = 0;
            extraTotal = 0;
        }
    }

    public double getAverage() {
        return average;
    }
}
