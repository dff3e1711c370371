package com.soldanor.core.errors;

/** Thrown when a session request cannot be served as the configuration stands. */
public class ConfigException extends ConfigurationException {
    private static final long serialVersionUID = 1L;

    public ConfigException(String message) {
        super(message);
    }
}
