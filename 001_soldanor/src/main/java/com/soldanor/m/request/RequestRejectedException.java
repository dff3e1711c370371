package com.soldanor.m.request;

/** Thrown when a session request is rejected. */
public class RequestRejectedException extends Exception {
    private static final long serialVersionUID = 1L;

    public RequestRejectedException(String message) {
        super(message);
    }
}
