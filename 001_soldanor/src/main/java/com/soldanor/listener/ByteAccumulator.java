package com.soldanor.listener;

import java.io.ByteArrayOutputStream;

/** Bytes received but not yet decoded, kept (as a copy) until more come. */
class ByteAccumulator {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    ByteAccumulator(byte[] data, int count) {
        append(data, count);
    }

    void append(byte[] data, int count) {
        bytes.write(data, 0, count);
    }

    byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
