package com.soldanor.session2;

/** Thrown when the transport of a session fails a request. */
public class TransportException extends Exception {

    public TransportException(String message) {
        super(message);
    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
