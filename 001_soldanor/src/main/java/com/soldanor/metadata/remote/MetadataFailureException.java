package com.soldanor.metadata.remote;

/** A metadata provider's call that failed (an unexpected exception of the provider, or no such method). */
public class MetadataFailureException extends Exception {

    public MetadataFailureException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The failure of the call described, caused by the given throwable. */
    public static MetadataFailureException wrap(String message, Throwable cause) {
        return new MetadataFailureException(message + " " + cause, cause);
    }
}
