package com.soldanor.m.request;

import com.soldanor.server.data.AdapterException;

/** Thrown when a session request fails. */
public class RequestException extends AdapterException {
    private static final long serialVersionUID = 1L;

    public RequestException(String message) {
        super(message);
    }
}
