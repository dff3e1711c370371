package com.soldanor.session;

/** Thrown when a session cannot be started: it has been stopped. */
public class SessionException extends Exception {
    private static final long serialVersionUID = 1L;

    public SessionException(String message) {
        super(message);
    }
}
