package com.soldanor.message;

import com.soldanor.scheduler.TimeListener;
import com.soldanor.session.scheduling.ItemSession;

/** Releases a subscription run to its end, once its retry time is over. */
class RetryTask implements TimeListener {
    final SubscriptionRegistry owner;
    private final ItemSession session;
    private final String itemName;

    RetryTask(SubscriptionRegistry owner, ItemSession session, String itemName) {
        this.owner = owner;
        this.session = session;
        this.itemName = itemName;
    }

    @Override
    public void onTick(long time) {
        session.release();
    }
}
