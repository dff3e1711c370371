package com.soldanor.scheduling;

import java.util.TimerTask;

/** Drains the out-of-order record of a sequence whose waiting time is over, on the manager's timer. */
class ExpiryTask extends TimerTask {

    final SubscriptionManager owner;
    final CacheEntry entry;

    ExpiryTask(SubscriptionManager owner, CacheEntry entry) {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public void run() {
        synchronized (owner) {
            entry.processing = false;
            SubscriptionManager.scheduleDrainFor(owner, entry);
        }
    }
}
