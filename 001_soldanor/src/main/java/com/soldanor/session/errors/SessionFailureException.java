package com.soldanor.session.errors;

import com.soldanor.session.Cause;

/** Thrown when a session request fails for a cause that the client is told. */
public class SessionFailureException extends Exception {
    private static final long serialVersionUID = 1L;
    private final transient Cause reason;

    public SessionFailureException(String message, Cause reason) {
        super(message);
        this.reason = reason;
    }

    public Cause getReason() {
        return reason;
    }
}
