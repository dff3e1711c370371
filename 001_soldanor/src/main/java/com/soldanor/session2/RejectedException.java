package com.soldanor.session2;

/** Thrown when a session's request or configuration is refused. */
public class RejectedException extends Exception {

    public RejectedException(String message) {
        super(message);
    }
}
