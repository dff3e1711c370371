package com.soldanor.init;

/** Base of the checked exceptions that a client's request causes. */
public class ClientException extends Exception {
    private static final long serialVersionUID = 1L;

    public ClientException(String message) {
        super(message);
    }
}
