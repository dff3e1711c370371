package com.soldanor.subscriptions.errors;

/** Thrown when a session cannot serve its subscriptions: it has no open request to send them on. */
public class SubscriptionException extends Exception {

    public SubscriptionException(String message) {
        super(message);
    }
}
