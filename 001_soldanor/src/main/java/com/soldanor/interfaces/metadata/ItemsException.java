package com.soldanor.interfaces.metadata;

/** Thrown when an item group cannot be resolved into item names. */
public class ItemsException extends MetadataException {

    public ItemsException(String message) {
        super(message);
    }
}
