package com.soldanor.interfaces.metadata;

/** Base of the exceptions a metadata provider throws to refuse a client's request. */
public abstract class MetadataException extends Exception {

    protected MetadataException(String message) {
        super(message);
    }
}
