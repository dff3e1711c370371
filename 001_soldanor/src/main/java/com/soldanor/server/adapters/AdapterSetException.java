package com.soldanor.server.adapters;

/** Thrown when the metadata provider of an adapter set fails to start. */
public class AdapterSetException extends Exception {

    public AdapterSetException(String message, Throwable cause) {
        super(message, cause);
    }
}
