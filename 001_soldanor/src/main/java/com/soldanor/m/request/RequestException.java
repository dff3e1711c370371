package com.soldanor.m.request;

/** Thrown when a session request fails. */
public class RequestException extends Exception {
    private static final long serialVersionUID = 1L;

    public RequestException(String message) {
        super(message);
    }
}
