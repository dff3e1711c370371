package com.soldanor.text;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** Values of a request are sent form-encoded (percent escapes of UTF-8 bytes, '+' for a space). */
final class ValueCodec {
    private ValueCodec() {
    }

    static String decodeValue(String s) throws ValueFormatException {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new ValueFormatException(e.getMessage());
        }
    }
}
