/*
 * Holds the byte range [offset, end) of an array and implements Buffer directly over it. Reads and
 * skips move offset toward end, and length is end minus offset. The static accessors let other
 * classes of the package, such as BufferPool, rewrite the range in place. Slices and split-off
 * views share the array, so they see the same bytes.
 */
package com.soldanor.buffer;

import java.nio.charset.CharacterCodingException;

/**
 * A view over a range of a byte array: the bytes from the offset (the read position) to the end.
 * Reading moves the offset forward.
 */
public class ByteView implements Buffer {

    // flag of the buffer's code paths (see isEndpoint)
    private static boolean enabled;

    private byte[] array;
    private int offset;
    private int end;

    /**
     * The token is not stored.
     */
    ByteView(byte[] array, int offset, int end, ViewToken token) {
        this.array = array;
        this.offset = offset;
        this.end = end;
    }

    static boolean isEnabled() {
        return enabled;
    }

    static void setEnabled(boolean value) {
        enabled = value;
    }

    /** The flag's other side: true while the flag is off. */
    static boolean isEndpoint() {
        return !enabled;
    }

    static byte[] getArray(ByteView view) {
        return view.array;
    }

    /**
     * Same field as getArray. Likewise getBegin and setPosition read and write offset.
     */
    static byte[] getBuffer(ByteView view) {
        return view.array;
    }

    static int getOffset(ByteView view) {
        return view.offset;
    }

    static int getBegin(ByteView view) {
        return view.offset;
    }

    static void setOffset(ByteView view, int offset) {
        view.offset = offset;
    }

    static void setPosition(ByteView view, int position) {
        view.offset = position;
    }

    static int getEnd(ByteView view) {
        return view.end;
    }

    static void setArray(ByteView view, byte[] array, int offset, int end) {
        view.array = array;
        view.offset = offset;
        view.end = end;
    }

    @Override
    public void release() {
        // Swaps in an empty array rather than null, so length, copies and writes after release see
        // zero bytes.
        this.array = new byte[0];
        this.offset = 0;
        this.end = 0;
    }

    @Override
    public int length() {
        return this.end - this.offset;
    }

    @Override
    public boolean isEmpty() {
        return this.end == this.offset;
    }

    @Override
    public byte[] toByteArray() {
        byte[] result = this.copyBytes();
        // Drains the view by moving offset to end.
        this.offset = this.end;
        return result;
    }

    @Override
    public byte[] copyBytes() {
        byte[] result = new byte[this.length()];
        System.arraycopy(this.array, this.offset, result, 0, result.length);
        return result;
    }

    /** A view of the next length bytes, sharing the array; the receiver is not consumed. */
    public ByteView slice(int length) {
        // Shares the array. For example, with offset 4, slice(3) covers [4, 7) and leaves this
        // view unchanged.
        return new ByteView(this.array, this.offset, this.offset + length, null);
    }

    @Override
    public ByteView contiguous(int minSize) {
        // All bytes of a view are already contiguous, so minSize is not used.
        return this;
    }

    @Override
    public Buffer splitOff(int dataSize) {
        // Shares the array. For example, with offset 2, splitOff(5) returns [2, 7), and this view
        // then starts at 7.
        EmptyByteView result = new EmptyByteView(this.array, this.offset, this.offset + dataSize, null);
        this.offset += dataSize;
        return result;
    }

    @Override
    public void skip(int dataSize) {
        this.offset += dataSize;
    }

    @Override
    public void copyTo(byte[] output, int offset) {
        System.arraycopy(this.array, this.offset, output, offset, this.length());
    }

    @Override
    public void writeTo(com.soldanor.io.sink.Sink sink, boolean strict) throws CharacterCodingException {
        // Advances only by the count the sink reports as written; unwritten bytes stay in the
        // view.
        this.offset += sink.write(this.array, this.offset, this.length(), strict);
    }
}
