package com.soldanor.util;

/** Text that is not a number of the expected form. */
public class NumberParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public NumberParseException(String message) {
        super(message);
    }
}
