package com.soldanor.util.buffer;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** A byte array output stream whose array can be read in place. */
public class GrowableBuffer extends ByteArrayOutputStream {

    public GrowableBuffer() {
        super();
    }

    /** The array holding the bytes (its first {@link #size()} bytes are the content). */
    public synchronized byte[] bytes() {
        return buf;
    }

    /** Makes room for at least the given number of further bytes. */
    public synchronized void reserve(int more) {
        if (count + more > buf.length) {
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, count + more));
        }
    }
}
