package com.soldanor.init;

/** Thrown when a part of the server cannot be set up from its configuration. */
public class InitException extends Exception {

    public InitException(String message) {
        super(message);
    }

    public InitException(Exception cause) {
        super(cause);
    }
}
