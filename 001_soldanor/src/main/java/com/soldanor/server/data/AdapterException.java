package com.soldanor.server.data;

/** Thrown when an adapter fails or refuses a request. */
public class AdapterException extends Exception {
    private static final long serialVersionUID = 1L;

    public AdapterException(String message) {
        super(message);
    }
}
