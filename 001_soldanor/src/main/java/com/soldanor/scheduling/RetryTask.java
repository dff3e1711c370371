package com.soldanor.scheduling;

import java.util.TimerTask;

/**
 * Fires when a message waiting for its turn may wait no longer: if the sequence is idle, serves
 * the waiting messages from the first one, reporting the numbers that never came as lost.
 */
class RetryTask extends TimerTask {

    final SubscriptionManager owner;
    final CacheEntry entry;

    RetryTask(SubscriptionManager owner, CacheEntry entry) {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public void run() {
        synchronized (owner) {
            if (entry.processing || CacheEntry.getPending(entry) == null || CacheEntry.getPending(entry).isEmpty()) {
                return;
            }
            entry.processing = true;
        }
        SubscriptionManager.getSerialQueue(owner).runTask(new SubscribeTask(owner, null, entry, false, ""));
    }
}
