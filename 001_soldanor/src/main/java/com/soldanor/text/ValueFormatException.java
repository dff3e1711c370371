package com.soldanor.text;

import com.soldanor.util.FormatException;

/** Thrown when an encoded value is malformed. */
public class ValueFormatException extends FormatException {
    private static final long serialVersionUID = 1L;

    public ValueFormatException(String message) {
        super(message);
    }
}
