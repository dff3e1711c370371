package com.soldanor.util.buffer;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A growable buffer that a writer fills. {@link #release} empties it for reuse; {@link #recycle}
 * gives its memory back to the pool that {@link #obtain} takes from.
 */
public class ByteBuffer extends GrowableBuffer {
    private static final int POOLED = 32;
    private static final int POOLED_MAX_SIZE = 8192;
    private static final ConcurrentLinkedQueue<byte[]> pool = new ConcurrentLinkedQueue<>();

    public ByteBuffer() {
        super();
    }

    /** An empty buffer, on memory of the pool if it has some. */
    public static ByteBuffer obtain() {
        ByteBuffer buffer = new ByteBuffer();
        byte[] array = pool.poll();
        if (array != null) {
            buffer.buf = array;
        }
        return buffer;
    }

    /** Empties the buffer, keeping its memory. */
    public void release() {
        reset();
    }

    /** Gives the buffer's memory back to the pool; the buffer is not used afterwards. */
    public synchronized void recycle() {
        if (buf.length > 0 && buf.length <= POOLED_MAX_SIZE && pool.size() < POOLED) {
            pool.offer(buf);
        }
        buf = new byte[0];
        count = 0;
    }

    @Override
    public synchronized String toString() {
        return new String(buf, 0, count, StandardCharsets.ISO_8859_1);
    }
}
