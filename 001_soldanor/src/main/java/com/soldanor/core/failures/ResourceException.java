package com.soldanor.core.failures;

/** Thrown when a request is refused for lack of a resource (credits, capacity). */
public class ResourceException extends Exception {
    private static final long serialVersionUID = 1L;

    public ResourceException(String message) {
        super(message);
    }
}
