package com.soldanor.text;

import java.util.Arrays;

/** Sizing helpers of the char encoders. */
final class ByteArrays {
    private ByteArrays() {
    }

    /** The room needed for {@code length} chars at most {@code maxBytesPerChar} bytes each. */
    static int scaledLength(int length, float maxBytesPerChar) {
        return (int) Math.ceil(length * (double) maxBytesPerChar);
    }

    /** The first {@code length} bytes (the same array if it has that length). */
    static byte[] truncate(byte[] bytes, int length) {
        return bytes.length == length ? bytes : Arrays.copyOf(bytes, length);
    }
}
