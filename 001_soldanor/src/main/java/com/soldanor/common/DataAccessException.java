package com.soldanor.common;

/** Thrown when a value of a request cannot be read. */
public class DataAccessException extends Exception {
    private static final long serialVersionUID = 1L;

    public DataAccessException(String message) {
        super(message);
    }
}
