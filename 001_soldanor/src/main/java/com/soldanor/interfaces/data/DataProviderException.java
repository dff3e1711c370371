package com.soldanor.interfaces.data;

/** Thrown by a data provider that cannot start (init). */
public class DataProviderException extends Exception {

    public DataProviderException(String message) {
        super(message);
    }
}
