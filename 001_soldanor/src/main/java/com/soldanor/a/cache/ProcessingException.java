package com.soldanor.a.cache;

/** A failure while the file server prepares a response. */
public class ProcessingException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProcessingException(String message) {
        super(message);
    }

    public ProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
