package com.soldanor.common;

/**
 * Thrown when a request fails and the client is to be told so; tells whether the client may
 * retry and whether the failure is an expected one (logged without a stack trace).
 */
public class ClientException extends Exception {
    private static final long serialVersionUID = 1L;
    private final boolean retryable;
    private final boolean expected;

    public ClientException(String message) {
        this(message, true, false);
    }

    public ClientException(String message, boolean retryable) {
        this(message, retryable, false);
    }

    public ClientException(String message, boolean retryable, boolean expected) {
        super(message);
        this.retryable = retryable;
        this.expected = expected;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public boolean isExpected() {
        return expected;
    }
}
