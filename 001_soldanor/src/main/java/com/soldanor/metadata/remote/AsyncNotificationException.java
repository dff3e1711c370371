package com.soldanor.metadata.remote;

/** Thrown when an asynchronous notification cannot be started. */
public class AsyncNotificationException extends Exception {

    public AsyncNotificationException(String message) {
        super(message);
    }
}
