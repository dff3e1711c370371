package com.soldanor.dispatch.table;

import com.soldanor.dispatch.sender.SenderContext;

/** An item of a subscribed table, as its sender sees it: the session's context and its delivery queue's limits. */
public class TableItem {
    private final SenderContext context;
    private final int queueSize;
    private final long queueDelay;

    public TableItem(SenderContext context, int queueSize, long queueDelay) {
        this.context = context;
        this.queueSize = queueSize;
        this.queueDelay = queueDelay;
    }

    public SenderContext getContext() {
        return context;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public long getQueueDelay() {
        return queueDelay;
    }
}
