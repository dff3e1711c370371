package com.soldanor.message;

/** The management view of the subscription registry. */
public interface CleanupListenerMBean {

    /** The number of subscriptions of the registry not yet run to their end. */
    int getActiveSubscriptions();
}
