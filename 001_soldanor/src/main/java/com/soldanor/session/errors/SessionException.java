package com.soldanor.session.errors;

/** Thrown when a session cannot go on with a request. */
public class SessionException extends Exception {
    private static final long serialVersionUID = 1L;

    public SessionException(String message) {
        super(message);
    }
}
