package com.soldanor.interfaces.data;

/** Thrown by a data provider that can no longer serve its items. */
public class FailureException extends Exception {

    public FailureException(String message) {
        super(message);
    }
}
