package com.soldanor.core.errors;

/** Thrown when a session is not in the state that a request needs. */
public class StateException extends Exception {
    private static final long serialVersionUID = 1L;

    public StateException(String message) {
        super(message);
    }
}
