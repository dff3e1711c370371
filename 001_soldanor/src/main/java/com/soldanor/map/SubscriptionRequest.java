package com.soldanor.map;

/**
 * The request behind a subscribed table: told to end it, it unsubscribes the table's items.
 */
public abstract class SubscriptionRequest {

    /** Ends the table the info describes. */
    public abstract void unsubscribe(WeakTableInfo info) throws Exception;
}
