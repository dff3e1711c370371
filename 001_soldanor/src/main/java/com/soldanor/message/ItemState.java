package com.soldanor.message;

import com.soldanor.session.scheduling.ItemSession;

/**
 * The registry's state of a subscription: its session, the number of holders (-1 while it is
 * being closed), the generation (stepped each time it is taken again from no holder, so that a
 * pending close of an older generation is dropped) and the count of its updates since the last
 * report.
 */
final class ItemState {
    final ItemSession session;
    final ItemSession eventSource;
    int refCount;
    int generation;
    long updateCount;
    long lastReport;

    ItemState(ItemSession session) {
        this.session = session;
        this.eventSource = session;
        this.lastReport = System.currentTimeMillis();
    }
}
