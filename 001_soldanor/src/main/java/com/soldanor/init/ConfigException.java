package com.soldanor.init;

/** Thrown when the configuration is wrong: a missing or repeated name, an unreadable file. */
public class ConfigException extends Exception {

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
