package com.soldanor.metadata.remote;

/** Thrown when a client's message cannot be handed to the metadata provider. */
public class MessageNotificationException extends Exception {

    public MessageNotificationException(String message) {
        super(message);
    }
}
