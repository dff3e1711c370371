package com.soldanor.interfaces.data;

/** Thrown by a data provider that refuses to subscribe or unsubscribe an item. */
public class SubscriptionException extends Exception {

    public SubscriptionException(String message) {
        super(message);
    }
}
