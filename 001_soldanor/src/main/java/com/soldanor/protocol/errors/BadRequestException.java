package com.soldanor.protocol.errors;

import com.soldanor.common.DataAccessException;

/** Thrown when a request carries a value that cannot be read. */
public class BadRequestException extends DataAccessException {
    private static final long serialVersionUID = 1L;

    public BadRequestException(String message) {
        super(message);
    }
}
