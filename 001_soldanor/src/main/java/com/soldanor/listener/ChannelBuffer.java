package com.soldanor.listener;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A byte buffer of a connection, taken from a pool of buffers of the same size class and given
 * back to it when released. The buffer starts empty for reading (position = limit = 0).
 * <p>
 * A buffer "in use" is being filled or consumed by someone other than its connection; if the
 * connection lets it go meanwhile ({@link #detach()}), it is released when the user is done.
 * A released buffer can be taken again: {@link #ensureCapacity} gets it a new byte buffer.
 */
public class ChannelBuffer {
    private static final int MIN_SIZE = 1024;
    private static final int POOLED_PER_SIZE = 64;

    private static final Map<Integer, Pool> pools = new ConcurrentHashMap<>();

    private static final class Pool {
        final ConcurrentLinkedQueue<ByteBuffer> free = new ConcurrentLinkedQueue<>();
        final AtomicInteger count = new AtomicInteger();
    }

    private final int kind;
    private ByteBuffer buffer;
    private volatile boolean inUse;
    private volatile boolean detached;

    private ChannelBuffer(ByteBuffer buffer, int kind) {
        this.buffer = buffer;
        this.kind = kind;
    }

    /** A buffer of at least the given capacity, empty for reading; kind tells its use. */
    public static ChannelBuffer obtain(int min, int kind) {
        return new ChannelBuffer(take(min), kind);
    }

    public static ChannelBuffer allocate(int min, int kind) {
        return obtain(min, kind);
    }

    private static int sizeClass(int min) {
        int size = MIN_SIZE;
        while (size < min) {
            size <<= 1;
        }
        return size;
    }

    private static ByteBuffer take(int min) {
        int size = sizeClass(min);
        Pool pool = pools.get(size);
        ByteBuffer bb = null;
        if (pool != null) {
            bb = pool.free.poll();
            if (bb != null) {
                pool.count.decrementAndGet();
            }
        }
        if (bb == null) {
            bb = ByteBuffer.allocate(size);
        }
        bb.clear();
        bb.flip();
        return bb;
    }

    private static void give(ByteBuffer bb) {
        Pool pool = pools.computeIfAbsent(bb.capacity(), k -> new Pool());
        if (pool.count.incrementAndGet() <= POOLED_PER_SIZE) {
            pool.free.offer(bb);
        } else {
            pool.count.decrementAndGet();
        }
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public ByteBuffer buffer() {
        return buffer;
    }

    public int getKind() {
        return kind;
    }

    public boolean isInUse() {
        return inUse;
    }

    /** Marks the start or the end of a use; the end of the use of a detached buffer releases it. */
    public void setInUse(boolean inUse) {
        this.inUse = inUse;
        if (!inUse && detached) {
            detached = false;
            release();
        }
    }

    /** The connection lets the buffer go while it is in use: it is released at the end of the use. */
    public void detach() {
        detached = true;
    }

    public boolean isReleased() {
        return buffer == null;
    }

    public boolean isAcquired() {
        return buffer != null;
    }

    /** Checks that the buffer holds a byte buffer. */
    public void validate() {
        if (buffer == null) {
            throw new IllegalStateException("buffer released");
        }
    }

    /** Empties the buffer (for reading: position = limit = 0). */
    public void reset() {
        if (buffer != null) {
            buffer.clear();
            buffer.flip();
        }
    }

    /** Makes the capacity at least min, keeping the content (position and limit); takes a byte buffer again if released. */
    public void ensureCapacity(int min, int kind) {
        if (buffer == null) {
            buffer = take(min);
        } else if (buffer.capacity() < min) {
            ByteBuffer bigger = take(min);
            bigger.clear();
            ByteBuffer old = buffer;
            bigger.put(old.array(), old.arrayOffset(), old.limit());
            bigger.limit(old.limit());
            bigger.position(old.position());
            buffer = bigger;
            give(old);
        }
    }

    public void resize(int min, int kind) {
        ensureCapacity(min, kind);
    }

    /** Makes the capacity at least min while the buffer is being filled, keeping the bytes before the position. */
    public void grow(int min, int kind) {
        validate();
        if (buffer.capacity() < min) {
            ByteBuffer bigger = take(min);
            bigger.clear();
            ByteBuffer old = buffer;
            bigger.put(old.array(), old.arrayOffset(), old.position());
            buffer = bigger;
            give(old);
        }
    }

    /** Gives the byte buffer back to the pool. */
    public void release() {
        ByteBuffer bb = buffer;
        if (bb != null) {
            buffer = null;
            inUse = false;
            give(bb);
        }
    }

    /** Gives the byte buffer back to the pool, wiping its bytes first if asked. */
    public void release(boolean wipe) {
        if (wipe && buffer != null) {
            Arrays.fill(buffer.array(), buffer.arrayOffset(), buffer.arrayOffset() + buffer.capacity(), (byte) 0);
        }
        release();
    }

    /** Gives the byte buffer back to the pool at the end of a normal use. */
    public void recycle() {
        release();
    }

    /** Drops the buffer; one not given back by {@link #recycle()} is not pooled again. */
    public void dispose() {
        buffer = null;
        inUse = false;
    }
}
