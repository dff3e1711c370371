package com.soldanor.protocol.errors;

import com.soldanor.core.failures.ResourceException;

/** Thrown when a request is refused (e.g. by the metadata provider, for lack of credits). */
public class RequestDeniedException extends ResourceException {
    private static final long serialVersionUID = 1L;

    public RequestDeniedException(String message) {
        super(message);
    }
}
