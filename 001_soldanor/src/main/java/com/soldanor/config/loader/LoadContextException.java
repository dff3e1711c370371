package com.soldanor.config.loader;

/** Thrown by LoadContext.resolve when a configured class cannot be loaded or made. */
public class LoadContextException extends Exception {

    public LoadContextException(String message, Throwable cause) {
        super(message, cause);
    }
}
