package com.soldanor.subscriptions.errors;

/** Thrown when a wait for a session or subscription step is interrupted. */
public class WaitInterruptedException extends Exception {
    private static final long serialVersionUID = 1L;

    public WaitInterruptedException(String message) {
        super(message);
    }
}
