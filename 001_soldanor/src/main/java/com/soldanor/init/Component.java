package com.soldanor.init;

/**
 * Base of the events a component of the server raises to the caller of a request: they travel
 * up the call chain as checked exceptions.
 */
public abstract class Component extends Exception {

    protected Component() {
        super();
    }

    protected Component(String message) {
        super(message);
    }

    protected Component(String message, Throwable cause) {
        super(message, cause);
    }
}
