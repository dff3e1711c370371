package com.soldanor.protocol.errors;

/** Thrown when a request is refused (e.g. by the metadata provider, for lack of credits). */
public class RequestDeniedException extends Exception {
    private static final long serialVersionUID = 1L;

    public RequestDeniedException(String message) {
        super(message);
    }
}
