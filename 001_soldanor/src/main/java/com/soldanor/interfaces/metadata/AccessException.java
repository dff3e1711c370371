package com.soldanor.interfaces.metadata;

/** Thrown by a metadata provider to refuse a user (or a request of a user) access. */
public class AccessException extends MetadataException {

    public AccessException(String message) {
        super(message);
    }
}
