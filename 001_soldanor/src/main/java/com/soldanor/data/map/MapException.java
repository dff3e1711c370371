package com.soldanor.data.map;

/** Thrown when the tables of a session cannot be mapped to its subscriptions. */
public class MapException extends Exception {
    private static final long serialVersionUID = 1L;

    public MapException(String message) {
        super(message);
    }
}
