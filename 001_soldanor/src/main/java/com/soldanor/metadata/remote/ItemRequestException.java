package com.soldanor.metadata.remote;

/** Thrown when a request about an item or a table cannot be served by the metadata provider. */
public class ItemRequestException extends Exception {

    public ItemRequestException(String message) {
        super(message);
    }
}
