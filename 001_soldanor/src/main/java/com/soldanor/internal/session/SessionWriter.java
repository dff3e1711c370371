package com.soldanor.internal.session;

import com.soldanor.net.listener.Stream;
import com.soldanor.util.buffer.ByteBuffer;

/**
 * A writer of a session's output to its stream: it holds the bytes to write in a buffer and counts
 * the bytes written.
 */
public abstract class SessionWriter implements SessionOutput {
    protected final Stream stream;
    protected final boolean synchronous;
    private final long timeout;
    private long written;
    private boolean complete;

    /**
     * @param synchronous whether the writer keeps its buffer for the next output (else it lets
     *        it go with each flush)
     * @param timeout how long a write may take (ms)
     */
    protected SessionWriter(Stream stream, boolean synchronous, long timeout) {
        this.stream = stream;
        this.synchronous = synchronous;
        this.timeout = timeout;
    }

    protected abstract ByteBuffer getBuffer();

    protected abstract void setBuffer(ByteBuffer buffer);

    /** Whether the writer can take output. */
    public abstract boolean isReady();

    public boolean isSynchronous() {
        return synchronous;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getDefaultTimeout() {
        return timeout;
    }

    /** A time of the caller (ms) in the time of the writer's clock. */
    public abstract long toNativeTime(long millis);

    /** A time of the writer's clock in the time of the caller (ms). */
    public abstract long fromNativeTime(long millis);

    /** Counts bytes written to the stream; the last part of an output completes it. */
    protected void flushInternal(int count, boolean last) {
        synchronized (this) {
            written += count;
            if (last) {
                complete = true;
            }
        }
    }

    public synchronized long getBytesWritten() {
        return written;
    }

    public synchronized boolean isComplete() {
        return complete;
    }
}
