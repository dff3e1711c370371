package com.soldanor.server.io.status;

/** The codes of the reasons why a connection was closed. */
public final class CloseCodes {
    public static final int NORMAL = 0;
    public static final int UNEXPECTED = 1;
    public static final int IO_ERROR = 2;
    public static final int PEER_CLOSED = 3;
    public static final int TEMPORARY_TIMEOUT = 4;
    public static final int WRITE_TIMEOUT = 5;
    public static final int TIMEOUT = 6;
    public static final int INVALID_KEY = 7;

    private CloseCodes() {
    }

    /** The code of a connection that expired while waiting for the peer's next input. */
    public static int temporaryTimeout() {
        return TEMPORARY_TIMEOUT;
    }
}
