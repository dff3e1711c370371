package com.soldanor.session;

/** Thrown when a session cannot take a request any more. */
public class SubscriptionException extends Exception {

    public SubscriptionException(String message) {
        super(message);
    }
}
