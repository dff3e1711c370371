package com.soldanor.listener;

/** A listener can no longer accept connections. */
public class ListenerException extends Exception {
    private static final long serialVersionUID = 1L;

    public ListenerException(String message) {
        super(message);
    }
}
