package com.soldanor.util.buffer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A growable array of bytes that a writer fills. {@link #release} empties it for reuse;
 * {@link #recycle} gives its memory back to the pool that {@link #obtain} takes from.
 */
public class ByteBuffer {
    private static final int INITIAL_SIZE = 256;
    private static final int POOLED = 32;
    private static final ConcurrentLinkedQueue<byte[]> pool = new ConcurrentLinkedQueue<>();

    private byte[] bytes;
    private int size;

    public ByteBuffer() {
        this(INITIAL_SIZE);
    }

    public ByteBuffer(int capacity) {
        this.bytes = new byte[Math.max(capacity, 1)];
    }

    private ByteBuffer(byte[] bytes) {
        this.bytes = bytes;
    }

    /** An empty buffer, on memory of the pool if it has some. */
    public static ByteBuffer obtain() {
        byte[] array = pool.poll();
        return array == null ? new ByteBuffer() : new ByteBuffer(array);
    }

    /** The array holding the bytes (its first {@link #size} bytes are the content). */
    public byte[] bytes() {
        return bytes;
    }

    public int size() {
        return size;
    }

    /** Makes room for at least the given number of further bytes. */
    public void reserve(int more) {
        if (size + more > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, size + more));
        }
    }

    public void write(int b) {
        reserve(1);
        bytes[size++] = (byte) b;
    }

    public void write(byte[] data, int offset, int length) {
        reserve(length);
        System.arraycopy(data, offset, bytes, size, length);
        size += length;
    }

    /** Empties the buffer, keeping its memory. */
    public void release() {
        size = 0;
    }

    /** Gives the buffer's memory back to the pool; the buffer is not used afterwards. */
    public void recycle() {
        if (bytes.length == INITIAL_SIZE && pool.size() < POOLED) {
            pool.offer(bytes);
        }
        bytes = new byte[0];
        size = 0;
    }

    @Override
    public String toString() {
        return new String(bytes, 0, size, StandardCharsets.ISO_8859_1);
    }
}
