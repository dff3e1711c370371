package com.soldanor.net.listener.result;

/** The outcome of a read into a caller's buffer, appended to a connection's input. */
public class BufferResult {
    /** The bytes read could not be kept. */
    public final boolean overflowed;
    /** The bytes were kept for a request. */
    public final boolean kept;
    public final ReadResult read;

    BufferResult(boolean overflowed, boolean kept, ReadResult read) {
        this.overflowed = overflowed;
        this.kept = kept;
        this.read = read;
    }
}
