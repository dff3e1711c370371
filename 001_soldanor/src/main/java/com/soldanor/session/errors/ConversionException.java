package com.soldanor.session.errors;

/** Thrown when a value of a session request cannot be converted. */
public class ConversionException extends SessionException {
    private static final long serialVersionUID = 1L;

    public ConversionException(String message) {
        super(message);
    }
}
