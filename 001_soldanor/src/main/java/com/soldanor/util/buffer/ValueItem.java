package com.soldanor.util.buffer;

import java.nio.charset.StandardCharsets;

/** The value of one field of an update, as its bytes are written to a message. */
public class ValueItem {
    private final byte[] bytes;

    public ValueItem(byte[] bytes) {
        this.bytes = bytes;
    }

    public ValueItem(String text) {
        this(text.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] getBytes() {
        return bytes;
    }

    /** The number of bytes of the value. */
    public int getLength() {
        return bytes.length;
    }

    @Override
    public String toString() {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
