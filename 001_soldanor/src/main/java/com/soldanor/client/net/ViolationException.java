package com.soldanor.client.net;

/** Thrown when a request breaks a rule of the protocol that the client must keep. */
public class ViolationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ViolationException(String message) {
        super(message);
    }
}
