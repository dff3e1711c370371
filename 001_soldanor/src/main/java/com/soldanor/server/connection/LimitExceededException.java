package com.soldanor.server.connection;

/** A connection cannot be served: the pool that serves connections takes no more work. */
public class LimitExceededException extends Exception {
    private static final long serialVersionUID = 1L;

    public LimitExceededException(String message) {
        super(message);
    }
}
