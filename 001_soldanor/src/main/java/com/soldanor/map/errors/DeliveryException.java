package com.soldanor.map.errors;

/** Raised when an update can no longer reach its destination (e.g. the session's stream has ended). */
public class DeliveryException extends Exception {

    public DeliveryException(String message) {
        super(message);
    }
}
