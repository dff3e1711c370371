package com.soldanor.dispatch.sender;

/** Thrown when an update does not fit the sequence of its item. */
public class UpdateException extends Exception {
    private static final long serialVersionUID = 1L;

    public UpdateException(String message) {
        super(message);
    }
}
