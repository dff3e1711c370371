package com.soldanor.metadata.remote;

/** Thrown when a metadata provider cannot be set up (its configuration, its class). */
public class ProviderSetupException extends Exception {

    public ProviderSetupException(String message) {
        super(message);
    }
}
