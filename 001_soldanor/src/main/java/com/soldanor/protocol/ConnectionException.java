package com.soldanor.protocol;

/**
 * Thrown when a session's controller stops and the connection of its request is to be closed;
 * {@link #isRemoved()} tells whether the session is removed as well.
 */
public class ConnectionException extends Exception {
    private static final long serialVersionUID = 1L;

    private final boolean removed;

    public ConnectionException(boolean removed) {
        super(removed ? "session removed" : "connection closed");
        this.removed = removed;
    }

    public boolean isRemoved() {
        return removed;
    }
}
