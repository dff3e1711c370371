package com.soldanor.client.net;

/** Thrown when the creation of a session is given up (e.g. the client's endpoint cannot be resolved). */
public class AbortedException extends Exception {
    private static final long serialVersionUID = 1L;

    public AbortedException(String message) {
        super(message);
    }
}
