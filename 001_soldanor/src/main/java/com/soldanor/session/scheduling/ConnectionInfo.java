package com.soldanor.session.scheduling;

/** The flow a client's connection asked for: its window and time-out, -1 for those it did not ask. */
public class ConnectionInfo {
    public final long window;
    public final long timeout;

    /** @param timeouts the requested window and time-out, in this order (see ConnectionSettings.getTimeouts) */
    public ConnectionInfo(long[] timeouts) {
        this.window = timeouts[0];
        this.timeout = timeouts[1];
    }
}
