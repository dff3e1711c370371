package com.soldanor.session.errors;

import com.soldanor.session.Cause;

/** Thrown when a request needs a session and has none. */
public class MissingSessionException extends SessionFailureException {
    private static final long serialVersionUID = 1L;

    public MissingSessionException(String message, Cause reason) {
        super(message, reason);
    }
}
