package com.soldanor.d.s;

import java.io.ByteArrayOutputStream;

/** A growing byte buffer whose backing array can be read without a copy. */
public class ByteBuffer2 extends ByteArrayOutputStream {

    public ByteBuffer2(int size) {
        super(Math.max(size, 0));
    }

    /** The backing array; its first {@link #size()} bytes hold the data. */
    public byte[] array() {
        return buf;
    }
}
