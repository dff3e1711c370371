package com.soldanor.engine;

/** Thrown by an invocation chain when its target has no usable method for the call. */
public class MethodAccessException extends RuntimeException {

    public MethodAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
