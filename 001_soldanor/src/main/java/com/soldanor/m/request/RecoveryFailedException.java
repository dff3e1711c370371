package com.soldanor.m.request;

/** Thrown when a session cannot be recovered on a new connection. */
public class RecoveryFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    public RecoveryFailedException(String message) {
        super(message);
    }
}
