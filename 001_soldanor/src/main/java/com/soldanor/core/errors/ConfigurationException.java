package com.soldanor.core.errors;

/** Thrown when a request cannot be served as the configuration stands. */
public class ConfigurationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }
}
