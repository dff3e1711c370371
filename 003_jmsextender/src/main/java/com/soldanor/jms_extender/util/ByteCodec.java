package com.soldanor.jms_extender.util;

import java.io.IOException;

/**
 * Converts between byte arrays and Strings.
 */
public class ByteCodec {

    public static int flag;
    
    /**
     * Encodes bytes into Strings.
     */

    public String encodeBytes(byte[] value, boolean dummy) throws IOException {
        // When dummy is true the encoder receives DONT_BREAK_LINES as its second argument, otherwise 0.
        return ByteEncoding.encode(value, dummy ? ByteEncoding.DONT_BREAK_LINES : 0);
    }

    /**
     * Decodes Strings into bytes.
     */

    public byte[] decodeBytes(String value) throws IOException {
        return ByteEncoding.decode(value);
    }

    private static void ignore(Exception e) {}
}
