package com.soldanor.metrics;

/** A rate sampler over a count read from a monitored object. */
public abstract class LongProbe extends RateSampler {
    @Override
    public abstract long read();
}
