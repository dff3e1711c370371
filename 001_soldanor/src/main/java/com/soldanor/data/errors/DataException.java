package com.soldanor.data.errors;

/** Thrown when an update cannot be processed. */
public class DataException extends Exception {
    private static final long serialVersionUID = 1L;

    public DataException(String message) {
        super(message);
    }
}
