package com.soldanor.data.map;

/** Thrown when an item a request names cannot be served. */
public class ItemException extends Exception {

    public ItemException(String message) {
        super(message);
    }
}
