package com.soldanor.session.errors;

/** Thrown when the connection of a session request fails; the cause is the I/O failure, if any. */
public class TransportException extends Exception {
    private static final long serialVersionUID = 1L;

    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
