package com.soldanor.interfaces.metadata;

/** The counts of one item of a live table: updates sent, updates lost, updates filtered out. */
public class SubscriptionStatistics {

    private final long updates;
    private final long lost;
    private final long filtered;

    public SubscriptionStatistics(long updates, long lost, long filtered) {
        this.updates = updates;
        this.lost = lost;
        this.filtered = filtered;
    }

    public long getUpdateCount() {
        return updates;
    }

    public long getLostCount() {
        return lost;
    }

    public long getFilteredCount() {
        return filtered;
    }
}
