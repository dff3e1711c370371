package com.soldanor.metadata.remote;

/** Thrown when an update cannot be filtered or customized by the metadata provider. */
public class UpdateProcessingException extends Exception {

    public UpdateProcessingException(String message) {
        super(message);
    }
}
