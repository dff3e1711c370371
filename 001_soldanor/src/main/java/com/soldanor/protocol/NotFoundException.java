package com.soldanor.protocol;

/** Thrown when what a request names is not found. */
public class NotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public NotFoundException(String message) {
        super(message);
    }
}
