package com.soldanor.registry.map;

/** Thrown when a subscription of the registry cannot be activated or closed. */
public class ActivationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ActivationException(String message) {
        super(message);
    }
}
