package com.soldanor.metrics;

/** A measure made of a weight (how many samples, or how much time) and a total (their sum). */
public interface Meter {
    long total();

    long weight();

    /** Reads weight and total together into the given snapshot. */
    void snapshot(Snapshot data);
}
