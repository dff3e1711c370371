package com.soldanor.protocol.errors;

/** A subscription that cannot be set up as requested (unchecked: callers catch it where they can). */
public class SubscriptionException extends RuntimeException {

    public SubscriptionException(String message) {
        super(message);
    }
}
