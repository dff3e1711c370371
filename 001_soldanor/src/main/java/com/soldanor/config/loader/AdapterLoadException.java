package com.soldanor.config.loader;

/** Thrown when the adapters of the configuration cannot be loaded; the start stops on it. */
public class AdapterLoadException extends Exception {

    public AdapterLoadException(String message) {
        super(message);
    }

    public AdapterLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
