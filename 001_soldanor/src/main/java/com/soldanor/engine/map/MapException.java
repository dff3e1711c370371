package com.soldanor.engine.map;

/** Raised by a live subscription that cannot map an update onto its table. */
public class MapException extends Exception {

    public MapException(String message) {
        super(message);
    }
}
