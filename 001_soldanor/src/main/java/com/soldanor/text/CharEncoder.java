/*
 * Encodes a range of chars to bytes with one reusable CharsetEncoder that reports bad input
 * instead of replacing it. A caller builds it through the tag constructor and passes it to
 * encodeWith. Each call resets the encoder, encodes into an array sized from len and
 * maxBytesPerChar, flushes, and returns the array truncated to the bytes written.
 */
package com.soldanor.text;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

class CharEncoder {
    
    static final boolean _assert = !ByteArrays.class.desiredAssertionStatus();

    private CharsetEncoder        encoder;
    
    private CharEncoder(Charset encoding) {
        encoder = encoding.newEncoder();
        // With REPORT, malformed or unmappable chars end encoding with an error result, which
        // throwException turns into a CharacterCodingException.
        encoder.onMalformedInput(CodingErrorAction.REPORT);
        encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
    }

    private byte[] encode(char[] buffer, int offset, int len)
            throws CharacterCodingException {
        
        byte[] out = new byte[ByteArrays.scaledLength(len, encoder.maxBytesPerChar())];
        if (len == 0) {
            return out;
        }
        // The one encoder is reused across calls, so reset clears state left by an earlier call.
        encoder.reset();
        ByteBuffer outBuf = ByteBuffer.wrap(out);
        CharBuffer inBuf = CharBuffer.wrap(buffer, offset, len);
        CoderResult result = encoder.encode(inBuf, outBuf, true);
        // When assertions are enabled, overflow means the array was sized too small.
        if (!_assert && result.isOverflow()) {
            throw new AssertionError();
        }
        if (!result.isUnderflow()) {
            result.throwException();
        }
        // flush writes any bytes the encoder still holds after the final encode call.
        result = encoder.flush(outBuf);
        if (!_assert && result.isOverflow()) {
            throw new AssertionError();
        }
        if (!result.isUnderflow()) {
            result.throwException();
        }
        return ByteArrays.truncate(out, outBuf.position()); 
    }

    CharEncoder(Charset encoding, EncoderTag tag) {
        this(encoding);
    }

    static byte[] encodeWith(CharEncoder charEncoder, char[] buffer,
            int offset, int len) throws CharacterCodingException {
        return charEncoder.encode(buffer, offset, len);
    }
}
