package com.soldanor.listener;

import java.io.IOException;

/** An I/O failure of a connection, carrying the reason why the connection is closed. */
public class ConnectionException extends IOException {
    private static final long serialVersionUID = 1L;

    private final CloseReason reason;

    public ConnectionException(String message) {
        this(message, null);
    }

    public ConnectionException(String message, CloseReason reason) {
        super(message);
        this.reason = reason;
    }

    public CloseReason getReason() {
        return reason;
    }

    /** The reason why a connection that met the given failure is closed. */
    public static CloseReason reasonFor(IOException ioe) {
        if (ioe instanceof ConnectionException && ((ConnectionException) ioe).reason != null) {
            return ((ConnectionException) ioe).reason;
        }
        return CloseReason.IO_ERROR.create(ioe.toString());
    }
}
