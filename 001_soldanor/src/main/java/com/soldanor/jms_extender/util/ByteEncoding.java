package com.soldanor.jms_extender.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 coding of bytes as text. The encoded text is broken into lines of 76 characters unless
 * the options hold {@link #DONT_BREAK_LINES}; the decoder skips line breaks.
 */
public final class ByteEncoding {
    public static final int DONT_BREAK_LINES = 8;

    private ByteEncoding() {
    }

    public static String encode(byte[] value, int options) throws IOException {
        Base64.Encoder encoder = (options & DONT_BREAK_LINES) != 0
                ? Base64.getEncoder()
                : Base64.getMimeEncoder(76, "\n".getBytes(StandardCharsets.US_ASCII));
        return encoder.encodeToString(value);
    }

    public static byte[] decode(String value) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(value);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
