package com.soldanor.core.errors;

import com.soldanor.session.errors.SessionException;

/** Thrown when a session is asked for a step that its life cycle does not allow. */
public class LifecycleException extends SessionException {
    private static final long serialVersionUID = 1L;

    public LifecycleException(String message) {
        super(message);
    }
}
