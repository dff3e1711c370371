package com.soldanor.metrics;

/** Samples the pause milliseconds summed by a meter: the cumulative ones and those new in the last period. */
public class PauseSampler {
    private final Meter source;
    private volatile long cumulative;
    private volatile long newPause;

    public PauseSampler(Meter source) {
        this.source = source;
    }

    public synchronized void sample() {
        long total = source.total();
        newPause = total - cumulative;
        cumulative = total;
    }

    public Long getCumulativePauseMillis() {
        return Long.valueOf(cumulative);
    }

    public long getNewPauseMillis() {
        return newPause;
    }
}
