package com.soldanor.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class CharEncoderTest {

    @Test
    public void encodesStrictly() throws Exception {
        CharEncoder utf8 = new CharEncoder(StandardCharsets.UTF_8, new EncoderTag());
        // Offset 1 and length 2 select 'x' and 'é' from "axé", so the leading 'a' must not appear
        // in the bytes.
        assertArrayEquals("x\u00e9".getBytes(StandardCharsets.UTF_8),
                CharEncoder.encodeWith(utf8, "ax\u00e9".toCharArray(), 1, 2));
        try {
            CharEncoder.encodeWith(new CharEncoder(StandardCharsets.US_ASCII, new EncoderTag()), "\u00e9".toCharArray(), 0, 1);
            throw new AssertionError("unmappable char encoded");
        } catch (CharacterCodingException expected) {
        }
    }

    @Test(expected = ValueFormatException.class)
    public void decodesValues() throws Exception {
        // '+' becomes a space, %2F a slash, and %C3%A9 is the UTF-8 pair for 'é'.
        assertEquals("a b/\u00e9", new ValueDecoder().decode("a+b%2F%C3%A9"));
        // G is not a hex digit, so this call is what throws the expected ValueFormatException; the
        // assert above must pass first.
        new ValueDecoder().decode("bad%G1");
    }
}
