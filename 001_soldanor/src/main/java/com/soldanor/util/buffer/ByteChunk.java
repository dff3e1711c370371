package com.soldanor.util.buffer;

import java.nio.ByteBuffer;

/** A copy of the bytes that remained in a buffer, which it consumes. */
public class ByteChunk {
    private final byte[] bytes;

    public ByteChunk(ByteBuffer buffer) {
        bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
    }

    public byte[] getBytes() {
        return bytes;
    }
}
