package com.soldanor.internal;

/** Thrown when the internal adapters of an extension cannot be made. */
public class InternalAdapterException extends Exception {

    public InternalAdapterException(String message, Throwable cause) {
        super(message, cause);
    }
}
