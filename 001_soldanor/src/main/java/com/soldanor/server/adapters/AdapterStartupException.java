package com.soldanor.server.adapters;

/** Thrown when a data provider fails to start. */
public class AdapterStartupException extends Exception {

    public AdapterStartupException(String message, Throwable cause) {
        super(message, cause);
    }
}
