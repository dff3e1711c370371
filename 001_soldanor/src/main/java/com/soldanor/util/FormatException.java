package com.soldanor.util;

/** Thrown when a value does not have the expected form. */
public class FormatException extends Exception {
    private static final long serialVersionUID = 1L;

    public FormatException(String message) {
        super(message);
    }
}
