package com.soldanor.registry;

/** A singleton could not be made or reached through the registry. */
public class Rethrowable extends Exception {
    private static final long serialVersionUID = 1L;

    public Rethrowable(String message) {
        super(message);
    }
}
