package com.soldanor.transport;

import com.soldanor.data.protocol.Subscription;
import com.soldanor.session2.ScheduledTimer;

/** A subscription request waiting to be sent on a session, and whether it still waits. */
public interface PendingItem extends ScheduledTimer {

    Subscription getSubscription();

    boolean isPending();
}
