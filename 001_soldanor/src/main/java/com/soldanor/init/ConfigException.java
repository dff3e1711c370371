package com.soldanor.init;

/** Thrown when the configuration is wrong: a missing or repeated name, an unreadable file. */
public class ConfigException extends Exception {

    public ConfigException(String message) {
        super(message);
    }

    private boolean fatal;

    /** @param fatal whether the server cannot go on with this configuration. */
    public ConfigException(String message, boolean fatal) {
        super(message);
        this.fatal = fatal;
    }

    public boolean isFatal() {
        return fatal;
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
