package com.soldanor.core;

/** Thrown once a failure has been answered to the client: the caller only ends the request. */
public class HandledException extends Exception {
    private static final long serialVersionUID = 1L;
    private final boolean keepConnection;

    /** @param keepConnection whether the connection can serve further requests */
    public HandledException(boolean keepConnection) {
        super(null, null, false, false);
        this.keepConnection = keepConnection;
    }

    public boolean keepsConnection() {
        return keepConnection;
    }
}
