package com.soldanor.common;

/** A request or a configuration that the server cannot accept; fatal ones end the session. */
public class ConfigException extends Exception {

    private final boolean fatal;

    public ConfigException(String message, boolean fatal) {
        super(message);
        this.fatal = fatal;
    }

    public boolean isFatal() {
        return fatal;
    }
}
