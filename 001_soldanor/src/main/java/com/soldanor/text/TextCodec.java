package com.soldanor.text;

import java.util.Arrays;

/** Sizing helpers of the char decoders. */
final class TextCodec {
    private TextCodec() {
    }

    /** The room needed for {@code length} bytes at most {@code maxCharsPerByte} chars each. */
    static int maxChars(int length, float maxCharsPerByte) {
        return (int) Math.ceil(length * (double) maxCharsPerByte);
    }

    /** The first {@code length} chars (the same array if it has that length). */
    static char[] trim(char[] chars, int length) {
        return chars.length == length ? chars : Arrays.copyOf(chars, length);
    }
}
