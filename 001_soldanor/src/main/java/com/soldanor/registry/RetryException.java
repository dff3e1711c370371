package com.soldanor.registry;

/** Thrown by a singleton's constructor that found the singleton already being made. */
public class RetryException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RetryException() {
        super(null, null, false, false);
    }
}
