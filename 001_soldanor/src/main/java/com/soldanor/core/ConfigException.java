package com.soldanor.core;

/** A request or a configuration that the server cannot accept; fatal ones end the session. */
public class ConfigException extends com.soldanor.common.ConfigException {

    public ConfigException(String message, boolean fatal) {
        super(message, fatal);
    }
}
