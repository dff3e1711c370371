package com.soldanor.interfaces.metadata;

/** Thrown by a metadata provider when a notification it receives cannot be accepted. */
public class NotificationException extends MetadataException {

    public NotificationException(String message) {
        super(message);
    }
}
