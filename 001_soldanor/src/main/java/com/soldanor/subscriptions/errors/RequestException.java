package com.soldanor.subscriptions.errors;

/** Thrown when a request of a client cannot be served. */
public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }
}
