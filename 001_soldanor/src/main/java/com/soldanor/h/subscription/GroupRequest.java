package com.soldanor.h.subscription;

import com.soldanor.map.SubscriptionRequest;
import com.soldanor.map.WeakTableInfo;

/**
 * The request behind a group of one table: ending the table hands the group to the receiver
 * that the session gave for it.
 */
class GroupRequest extends SubscriptionRequest {

    private final SubscriptionGroup group;
    private final Receiver receiver;

    GroupRequest(SubscriptionGroup group, Receiver receiver) {
        this.group = group;
        this.receiver = receiver;
    }

    @Override
    public void unsubscribe(WeakTableInfo info) throws Exception {
        receiver.accept(group);
    }
}
