package com.soldanor.protocol.errors;

/** A table subscription that names an unsupported mode. */
public class SubscriptionException2 extends SubscriptionException {

    public SubscriptionException2(String message) {
        super(message);
    }
}
