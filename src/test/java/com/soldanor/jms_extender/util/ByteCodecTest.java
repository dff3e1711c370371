/*
 * Round-trips 100 bytes through ByteCodec as multi-line text (false) and as one line (true),
 * checks each decodes back to the same array, and expects IOException for text that is not valid
 * base64.
 */
package com.soldanor.jms_extender.util;

import static org.junit.Assert.*;

import java.io.IOException;
import org.junit.Test;

public class ByteCodecTest {
    @Test
    public void encodesBytesAsTextAndBack() throws Exception {
        ByteCodec codec = new ByteCodec();
        byte[] value = new byte[100];
        // Multiples of 7 pass 127 and wrap to negative bytes, so both signs are covered: i = 20
        // gives 140, stored as -116.
        for (int i = 0; i < value.length; i++) value[i] = (byte) (i * 7);

        String lines = codec.encodeBytes(value, false);
        String oneLine = codec.encodeBytes(value, true);
        assertTrue(lines.contains("\n"));
        assertFalse(oneLine.contains("\n"));
        assertArrayEquals(value, codec.decodeBytes(lines));
        assertArrayEquals(value, codec.decodeBytes(oneLine));
        try {
            codec.decodeBytes("not base64!");
            fail();
        } catch (IOException expected) {
        }
    }
}
