package com.soldanor.metrics;

/** The {@link SampleAverage} of a timer's samples over the last sampling period. */
public class SampleWindow extends SampleAverage {
    public SampleWindow(Meter source, boolean cumulative) {
        super(source, cumulative);
    }

    public void sample() {
        update();
    }

    public double value() {
        return getAverage();
    }
}
