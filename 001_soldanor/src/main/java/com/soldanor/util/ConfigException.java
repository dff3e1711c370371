package com.soldanor.util;

/** Thrown when a setting or a state read from it is not valid. */
public class ConfigException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConfigException(String message) {
        super(message);
    }
}
