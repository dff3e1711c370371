package com.soldanor.protocol.errors;

/** Thrown when a request carries a value that cannot be read. */
public class BadRequestException extends Exception {
    private static final long serialVersionUID = 1L;

    public BadRequestException(String message) {
        super(message);
    }
}
