package com.soldanor.core.errors;

import com.soldanor.session.errors.SessionException;

/** Thrown when a session is not in the state that a request needs. */
public class StateException extends SessionException {
    private static final long serialVersionUID = 1L;

    public StateException(String message) {
        super(message);
    }
}
