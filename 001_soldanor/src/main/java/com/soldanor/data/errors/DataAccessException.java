package com.soldanor.data.errors;

/** Thrown when a field of an update cannot be read. */
public class DataAccessException extends Exception {
    private static final long serialVersionUID = 1L;

    public DataAccessException(String message) {
        super(message);
    }
}
