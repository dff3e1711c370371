package com.soldanor.metadata.remote;

/** Thrown when the close of a session cannot be told to the metadata provider. */
public class SessionCloseException extends Exception {

    public SessionCloseException(String message) {
        super(message);
    }
}
