package com.soldanor.metrics;

/** A value read on demand from a monitored object; a disposed probe is dropped from its group. */
public abstract class Probe {
    public abstract long value();

    public boolean isDisposed() {
        return false;
    }
}
