package com.soldanor.util;

/** Thrown on an internal failure of the server; tells whether the client may retry. */
public class ServerException extends Exception {
    private static final long serialVersionUID = 1L;
    private final boolean retryable;

    public ServerException(String message, boolean retryable) {
        super(message);
        this.retryable = retryable;
    }

    public boolean isRetryable() {
        return retryable;
    }
}
