package com.soldanor.buffer;

/** A chunk of fixed capacity that takes in (copies) the bytes of other views. */
final class BufferPool extends ByteView {

    BufferPool(int capacity) {
        super(new byte[capacity], 0, 0, null);
    }

    int freeSpace() {
        return ByteView.getArray(this).length - this.length();
    }

    /**
     * Copies as many bytes of the source as fit, consuming them from the source.
     *
     * @return the number of bytes copied
     */
    int absorb(ByteView source) {
        byte[] array = ByteView.getArray(this);
        int count = Math.min(this.freeSpace(), source.length());
        if (ByteView.getEnd(this) + count > array.length) {
            // compact: move the unread bytes to the start
            int length = this.length();
            System.arraycopy(array, ByteView.getOffset(this), array, 0, length);
            ByteView.setArray(this, array, 0, length);
        }
        int end = ByteView.getEnd(this);
        System.arraycopy(ByteView.getArray(source), ByteView.getOffset(source), array, end, count);
        ByteView.setArray(this, array, ByteView.getOffset(this), end + count);
        ByteView.setOffset(source, ByteView.getOffset(source) + count);
        return count;
    }

    /** Empties the chunk, keeping its memory. */
    void reset() {
        ByteView.setArray(this, ByteView.getArray(this), 0, 0);
    }
}
