package com.soldanor.scheduling;

import com.soldanor.adapter.map.ProviderException;
import com.soldanor.data.ItemUpdate;
import com.soldanor.map.AbstractStatusBase;
import com.soldanor.scheduler.BaseTimer;

/**
 * Serves a message that is next in its sequence (or, given none, the first waiting one that is due), then the messages of the sequence that became
 * next in the meantime, in order, until none is due.
 */
class SubscribeTask extends BaseTimer {

    final SubscriptionManager owner;
    final ItemUpdate update;
    final CacheEntry entry;
    final boolean itemLost;
    final String tag;

    SubscribeTask(SubscriptionManager owner, ItemUpdate update, CacheEntry entry, boolean itemLost, String tag) {
        this.owner = owner;
        this.update = update;
        this.entry = entry;
        this.itemLost = itemLost;
        this.tag = tag;
    }

    @Override
    public void execute() {
        ItemUpdate current = update;
        boolean lost = itemLost;
        if (current == null) {
            PendingUpdate first = SubscriptionManager.pollFor(owner, entry);
            if (first == null) {
                return;
            }
            current = first.update;
            lost = first.itemLost;
        }
        while (current != null) {
            try {
                SubscriptionManager.subscribeFor(owner, current, lost, tag);
            } catch (ProviderException | AbstractStatusBase | RuntimeException e) {
                SubscriptionManager.handleFailureFor(owner, entry, e);
                return;
            }
            PendingUpdate next = SubscriptionManager.pollFor(owner, entry);
            if (next == null) {
                return;
            }
            current = next.update;
            lost = next.itemLost;
        }
    }
}
