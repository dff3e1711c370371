package com.soldanor.subscriptions.errors;

/** Thrown when a request breaks the sequence of its session's requests. */
public class SequenceException extends Exception {

    public SequenceException(String message) {
        super(message);
    }
}
