package com.soldanor.metrics;

/** A reading of a {@link Meter}: its weight and its total at one time. */
public class Snapshot {
    public long weight;
    public long total;
}
