package com.soldanor.metrics;

/** The {@link SampleAverage} of the wait times of a pool, as the load bean reads it. */
public class StatsWriter extends SampleAverage {
    public StatsWriter(Meter source, boolean cumulative) {
        super(source, cumulative);
    }

    public double average() {
        return getAverage();
    }
}
