package com.soldanor.metadata.remote;

/** Thrown when a request about a session cannot be served by the metadata provider. */
public class SessionRequestException extends Exception {

    public SessionRequestException(String message) {
        super(message);
    }
}
