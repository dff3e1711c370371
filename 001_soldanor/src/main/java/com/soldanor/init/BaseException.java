package com.soldanor.init;

/** Base of the server's checked exceptions that carry only a message. */
public class BaseException extends Exception {
    private static final long serialVersionUID = 1L;

    public BaseException(String message) {
        super(message);
    }
}
