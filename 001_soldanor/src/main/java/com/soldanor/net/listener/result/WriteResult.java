package com.soldanor.net.listener.result;

/** The outcome of a write to a connection. */
public class WriteResult {
    /** All the bytes were written. */
    public final boolean complete;
    public final boolean blocked;
    public final boolean closed;
    public final boolean timedOut;

    WriteResult(boolean complete, boolean blocked, boolean closed, boolean timedOut) {
        this.complete = complete;
        this.blocked = blocked;
        this.closed = closed;
        this.timedOut = timedOut;
    }
}
