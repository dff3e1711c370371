package com.soldanor.interfaces.metadata;

/** Thrown by a metadata provider that cannot start (init) or that fails on a request. */
public class MetadataProviderException extends Exception {

    public MetadataProviderException(String message) {
        super(message);
    }
}
