package com.soldanor.metrics;

/** Gets the server's statistics at every sampling, until it is closed. */
public interface StatsReporter {
    String getName();

    boolean isClosed();

    void report(ItemStatistics stats);
}
