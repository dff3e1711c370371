package com.soldanor.io.sink;

import java.nio.charset.CharacterCodingException;

/**
 * Destination of the bytes of a buffer, taken as encoded text.
 * When not strict, the sink may leave unconsumed the bytes of a character whose encoding is not complete yet
 * (they come back with the next write); when strict, it consumes all the bytes or fails.
 */
public interface Sink {

    /**
     * Writes bytes to the sink.
     *
     * @return the number of bytes consumed, from the start of the given range
     */
    int write(byte[] data, int offset, int length, boolean strict) throws CharacterCodingException;
}
