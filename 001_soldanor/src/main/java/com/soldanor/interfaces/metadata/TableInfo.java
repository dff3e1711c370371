package com.soldanor.interfaces.metadata;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

/**
 * What a metadata provider is told of a table a session subscribed: its id, mode, group, schema,
 * the range of items shown, the selector, the item names and, if asked for, their statistics.
 */
public class TableInfo {

    private final int winIndex;
    private final Mode mode;
    private final String id;
    private final String dataAdapter;
    private final String schema;
    private final int min;
    private final int max;
    private final String selector;
    private final String[] subscribedItems;
    private final SubscriptionStatistics[] statistics;

    public TableInfo(int winIndex, Mode mode, String id, String dataAdapter, String schema, int min, int max,
            String selector, String[] subscribedItems, SubscriptionStatistics[] statistics) {
        this.winIndex = winIndex;
        this.mode = mode;
        this.id = id;
        this.dataAdapter = dataAdapter;
        this.schema = schema;
        this.min = min;
        this.max = max;
        this.selector = selector;
        this.subscribedItems = subscribedItems;
        this.statistics = statistics;
    }

    public int getWinIndex() {
        return winIndex;
    }

    public Mode getMode() {
        return mode;
    }

    public String getId() {
        return id;
    }

    public String getDataAdapter() {
        return dataAdapter;
    }

    public String getSchema() {
        return schema;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public String getSelector() {
        return selector;
    }

    public String[] getSubscribedItems() {
        return subscribedItems;
    }

    public SubscriptionStatistics[] getSubscriptionStatistics() {
        return statistics;
    }

    /** Ends the table on the server's side; this plain info has no table behind it. */
    public CompletionStage<Void> forceUnsubscription() {
        return CompletableFuture.completedFuture(null);
    }
}
