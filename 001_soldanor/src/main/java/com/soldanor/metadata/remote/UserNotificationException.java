package com.soldanor.metadata.remote;

/** Thrown when a user's check cannot be asked of the metadata provider. */
public class UserNotificationException extends Exception {

    public UserNotificationException(String message) {
        super(message);
    }
}
