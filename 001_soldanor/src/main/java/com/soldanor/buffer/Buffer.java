package com.soldanor.buffer;

import java.nio.charset.CharacterCodingException;

/** A sequence of bytes that is consumed from its start. */
public interface Buffer {

    /** A new empty buffer, made of chunks. */
    static Buffer create() {
        return new ChunkedBuffer();
    }

    /** Gives back the memory held by the buffer; the buffer is not used afterwards. */
    void release();

    int length();

    boolean isEmpty();

    /** Drains the buffer, returning its content. */
    byte[] toByteArray();

    /** Copies the content, without draining the buffer. */
    byte[] copyBytes();

    /** The first contiguous bytes, at least minSize of them if the buffer holds that many. */
    ByteView contiguous(int minSize);

    /** Removes and returns the first dataSize bytes. */
    Buffer splitOff(int dataSize);

    /** Drops the first dataSize bytes. */
    void skip(int dataSize);

    /** Copies the content to output from the given offset, without draining the buffer. */
    void copyTo(byte[] output, int offset);

    /** Writes the content to the sink, draining what the sink consumes. */
    void writeTo(com.soldanor.io.sink.Sink sink, boolean strict) throws CharacterCodingException;
}
