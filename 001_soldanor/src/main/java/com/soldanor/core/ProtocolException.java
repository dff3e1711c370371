package com.soldanor.core;

/** Thrown when a request does not follow the protocol (a parameter missing, or one that does not go with the others). */
public class ProtocolException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProtocolException(String message) {
        super(message);
    }
}
