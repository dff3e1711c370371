package com.soldanor.net.listener.result;

/** The outcome of a read from a connection. */
public class ReadResult {
    /** The connection is closed (end of stream or failure). */
    public final boolean closed;
    /** The input ended within a frame. */
    public final boolean truncated;
    /** Nothing could be read without waiting. */
    public final boolean blocked;
    /** The read waited longer than allowed. */
    public final boolean timedOut;
    /** A complete frame was read. */
    public final boolean complete;
    /** What was read, if the reader decoded it. */
    public final Object payload;

    ReadResult(boolean closed, boolean truncated, boolean blocked, boolean timedOut, boolean complete, Object payload) {
        this.closed = closed;
        this.truncated = truncated;
        this.blocked = blocked;
        this.timedOut = timedOut;
        this.complete = complete;
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "read[closed=" + closed + ",truncated=" + truncated + ",blocked=" + blocked + ",timedOut="
                + timedOut + ",complete=" + complete + "]";
    }
}
