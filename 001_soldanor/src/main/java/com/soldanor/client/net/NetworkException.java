package com.soldanor.client.net;

/** Thrown when the connection of a request fails while the request is served; nothing more can be written to it. */
public class NetworkException extends Exception {
    private static final long serialVersionUID = 1L;

    public NetworkException(String message) {
        super(message);
    }
}
