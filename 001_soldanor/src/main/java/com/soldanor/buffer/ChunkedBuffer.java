package com.soldanor.buffer;

import java.nio.charset.CharacterCodingException;

/**
 * A Buffer made of a circular list of chunks.
 * The last node is kept; the first node is the one following it.
 */
public final class ChunkedBuffer implements Buffer {

    /** The initial capacity of new chunks */
    private static final int DEFAULT_CHUNK_SIZE = 50;

    /** If the number of chunks reaches this value, they are compacted to one */
    private static final int COMPACT_THRESHOLD = 10;

    private static final int MAX_CHUNK_SIZE = 1000;

    /**
     * Per-thread temporary chunk used while writing to a sink.
     */
    private static ThreadLocal<BufferPool> pool;

    /** The last chunk of the buffer */
    private LinkedNode last = null;
    /** The total number of readable bytes in the buffer */
    private int size = 0;
    /** The number of chunks */
    private int nodeCount = 0;

    /**
     * The capacity new chunks should have.
     * It grows at every compaction.
     */
    private int nextChunkSize = DEFAULT_CHUNK_SIZE;

    /** Appends a new chunk to the buffer */
    private void appendChunk(ByteView chunk) {
        assert this.checkInvariants();

        LinkedNode newnode = new LinkedNode(chunk);

        // patch up
        if (last == null) {
            LinkedNode.setPrevious(newnode, newnode);
            LinkedNode.setNext(newnode, newnode);
        } else {
            LinkedNode.setPrevious(newnode, last);
            LinkedNode.setNext(newnode, LinkedNode.getNext(last));
            LinkedNode.setPrevious(LinkedNode.getNext(newnode), newnode);
            LinkedNode.setNext(last, newnode);
        }

        this.last = newnode;

        this.size += chunk.length();
        this.nodeCount++;

        assert this.checkInvariants();
    }

    /** Removes a chunk from the buffer. It must belong to the buffer. */
    private void removeNode(LinkedNode byteview) {
        assert this.checkInvariants();

        // check it is there
        assert this.containsNode(byteview);

        this.size -= LinkedNode.getOwner(byteview).length();
        this.nodeCount--;

        if (this.last == byteview) {
            if (LinkedNode.getPrevious(byteview) == byteview) {
                // this was the single chunk
                assert this.size == 0;
                assert this.nodeCount == 0;
                this.last = null;
            } else {
                this.last = LinkedNode.getPrevious(byteview);
            }
        } else {
            assert this.last != null;
        }

        // patch up
        LinkedNode.setNext(LinkedNode.getPrevious(byteview), LinkedNode.getNext(byteview));
        LinkedNode.setPrevious(LinkedNode.getNext(byteview), LinkedNode.getPrevious(byteview));

        assert this.checkInvariants();
    }

    /** Insert a chunk as the only chunk of the buffer */
    private void insertSole(LinkedNode byteview) {
        assert this.checkInvariants();
        assert this.last == null;

        assert LinkedNode.getPrevious(byteview) == byteview && LinkedNode.getNext(byteview) == byteview;

        this.last = byteview;

        this.size += LinkedNode.getOwner(byteview).length();
        this.nodeCount++;

        assert this.checkInvariants();
    }

    /** Tests for a chunk being part of the buffer */
    private boolean containsNode(LinkedNode byteview) {
        if (this.last == null) {
            return false;
        } else if (this.last == byteview) {
            // found!
            return true;
        }

        for (LinkedNode elem = LinkedNode.getPrevious(this.last); elem != this.last; elem = LinkedNode.getPrevious(elem)) {
            if (elem == byteview) {
                return true;
            }
        }
        return false;
    }

    /** Verifies the internal state of the buffer */
    private boolean checkInvariants() {
        if (this.last != null) {
            assert this.size > 0 && this.nodeCount > 0;
            int computedSize = 0;
            LinkedNode elem = this.last;
            for (int i = 0; i < this.nodeCount; i++) {
                assert elem != null;
                assert i == 0 || elem != this.last;
                assert LinkedNode.getPrevious(LinkedNode.getNext(elem)) == elem && LinkedNode.getNext(LinkedNode.getPrevious(elem)) == elem;
                assert !LinkedNode.getOwner(elem).isEmpty();
                computedSize += LinkedNode.getOwner(elem).length();
                elem = LinkedNode.getPrevious(elem);
            }
            assert elem == this.last && computedSize == this.size;
        } else {
            assert this.size == 0 && this.nodeCount == 0;
        }
        return true;
    }
    
    /** {@inheritDoc} */
    @Override
    public void release() {
        this.checkInvariants();
        if (this.last != null) {
            LinkedNode last = this.last;
            LinkedNode next = last;
            do {
                LinkedNode.getOwner(next).release();
                next = LinkedNode.getPrevious(next);
            } while (next != last);
        }
    }

    /**
     * Creates a new empty chunked buffer.
     */
    public ChunkedBuffer() {
        // final assertion
        assert this.checkInvariants();
    }

    /**
     * Obtains the first node of the buffer.
     *
     * @return the first node, null if the buffer is empty
     */
    private LinkedNode firstNode() {
        if (this.last == null) {
            return null;
        } else {
            return LinkedNode.getNext(this.last);
        }
    }

    /** Appends a chunk to the buffer, possibly copying its content. */
    public void append(EmptyByteView chunk) {
        boolean ret = this.tryAppend(chunk,  true);
        assert ret || chunk.isEmpty();
    }

    /**
     * Tries to append a chunk logically.
     *
     * @return true if the chunk itself was linked into the buffer,
     *         false if its content was copied (or it was empty)
     */
    private boolean tryAppend(ByteView chunk, boolean aggressive) {
        assert this.checkInvariants();

        // the max number of chunks has been reached, we have to compact
        if (this.nodeCount >= COMPACT_THRESHOLD) {
            // synchronous compaction into a single chunk
            byte[] bytes = this.drainBytes(decodeString(10160, -11289));
            // the buffer is now empty

            assert this.isEmpty();

            this.appendChunk(new EmptyByteView(bytes));

            if (bytes.length > this.nextChunkSize * 2) {
                this.nextChunkSize = bytes.length;
            } else {
                this.nextChunkSize *= 2;
            }
        }

        if (chunk.isEmpty()) {
            assert this.checkInvariants();
            return false;
        }

        if (this.last != null && LinkedNode.getOwner(this.last) instanceof BufferPool)  {
            BufferPool reusable = (BufferPool) LinkedNode.getOwner(this.last);
            // tries to reuse the existing chunk
            if (reusable.freeSpace() >= chunk.length()) {
                this.size += chunk.length();
                reusable.absorb(chunk);
                assert chunk.isEmpty();
                assert this.checkInvariants();
                return false;
            }
        }

        if (chunk.length() <= this.nextChunkSize / 2) {
            // tries to select a good monolithic chunk
            BufferPool reusable = new BufferPool(this.nextChunkSize);
            reusable.absorb(chunk);
            assert chunk.isEmpty();
            this.appendChunk(reusable);
            assert this.checkInvariants();
            return false;
        } else {
            if (chunk instanceof EmptyByteView || aggressive) {
                // the chunk is too big to be copied
                this.appendChunk(chunk);
                assert this.checkInvariants();
                return true;
            } else {
                // in this case the appended chunk isn't kept but it is emptied
                byte[] bytes = chunk.toByteArray();
                this.appendChunk(new EmptyByteView(bytes));
                assert chunk.isEmpty();
                assert this.checkInvariants();
                return false;
            }
        }
    }

    /** Moves the content of another buffer to the end of the receiver buffer, emptying the former */
    public void appendBuffer(ChunkedBuffer other) {
        assert this.checkInvariants();
        assert other.checkInvariants();

        int newsize = this.size + other.length();

        LinkedNode first = other.firstNode();
        while (!other.isEmpty()) {
            other.removeNode(first);

            this.tryAppend(LinkedNode.getOwner(first), true);
            first = LinkedNode.getNext(first);
        }

        assert this.size == newsize;
        assert other.isEmpty();
        assert this.checkInvariants();
        assert other.checkInvariants();
    }

    /**
     * Gets the length of the buffer in bytes.
     *
     * @return the length of the buffer
     */
    @Override
    public int length() {
        return this.size;
    }

    /**
     * Checks whether the buffer is empty.
     *
     * @return true if the buffer contains no data
     */
    @Override
    public boolean isEmpty() {
        return this.size == 0;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] toByteArray() {
        return this.drainBytes(decodeString(10161, -31615));
    }

    /**
     * Drains the buffer and returns its content as a byte array.
     */
    private byte[] drainBytes(String debugInfo) {
        assert this.checkInvariants();

        byte[] result = new byte[this.size];
        int index = 0;
        int oldSize = this.size;

        LinkedNode first = this.firstNode();

        while (!this.isEmpty()) {
            ByteView chunk = LinkedNode.getOwner(first);
            System.arraycopy(ByteView.getArray(chunk), ByteView.getOffset(chunk), result, index, chunk.length());
            index += LinkedNode.getOwner(first).length();
            this.removeNode(first);
            first = LinkedNode.getNext(first);
        }

        assert index == oldSize;

        assert this.checkInvariants();
        return result;
    }

    /**
     * Copies the data of the buffer in a byte array. The buffer is not drained in the meanwhile.
     *
     * @return a new byte array with a copy of the data of the buffer
     */
    @Override
    public byte[] copyBytes() {
        assert this.checkInvariants();

        byte[] result = new byte[this.size];
        int index = 0;
        int oldSize = this.size;

        LinkedNode node = this.firstNode();
        if (node != null) {
            do {
                ByteView chunk = LinkedNode.getOwner(node);
                System.arraycopy(ByteView.getArray(chunk), ByteView.getOffset(chunk), result, index, chunk.length());
                index += LinkedNode.getOwner(node).length();
                node = LinkedNode.getNext(node);
            } while (node != this.firstNode());
        }

        assert index == oldSize;

        assert this.checkInvariants();
        return result;
    }

    /**
     * Retrieves the first contiguous segment of bytes in the buffer.
     * If the first chunk is too small, it is replaced by a new chunk of the
     * requested size, into which the following chunks are merged.
     *
     * @param minSize the minimum size of the requested segment.
     *
     * @return a view to the first contiguous segment of at least the given size.
     *         If the buffer contains less than the given size, a view to all
     *         the content in the buffer is returned.
     *         If the buffer is empty, the empty view is returned.
     */
    @Override
    public ByteView contiguous(int minSize) {
        assert this.checkInvariants();

        LinkedNode firstnode = this.firstNode();

        if (firstnode == null) {
            return EmptyByteView.EMPTY;
        }

        if (firstnode == this.last) {
            // optimize away
            return LinkedNode.getOwner(firstnode);
        }

        if (LinkedNode.getOwner(firstnode).length() >= minSize) {
            // large enough to contain all the bytes
            // optimize away
            return LinkedNode.getOwner(firstnode);
        }

        // tries to become contiguous
        BufferPool reusable = new BufferPool(minSize);
        reusable.absorb(LinkedNode.getOwner(firstnode));
        // the first chunk is fully consumed
        assert LinkedNode.getOwner(firstnode).isEmpty();
        LinkedNode.setOwner(firstnode, reusable);
        LinkedNode nextnode = LinkedNode.getNext(firstnode);
        while (nextnode != firstnode) {
            if (LinkedNode.getOwner(nextnode).length() <= reusable.freeSpace()) {
                this.removeNode(nextnode);
                assert !this.isEmpty();
                int written = reusable.absorb(LinkedNode.getOwner(nextnode));
                this.size += written;
                assert LinkedNode.getOwner(nextnode).isEmpty();
            } else {
                // fills the remaining space with part of the next chunk
                reusable.absorb(LinkedNode.getOwner(nextnode));
                break;
            }
            nextnode = LinkedNode.getNext(nextnode);
        }

        if (nextnode == firstnode) {
            // I managed to consume everything
            assert LinkedNode.getNext(nextnode) == nextnode && LinkedNode.getPrevious(nextnode) == nextnode;
            assert this.last == nextnode;
        } else {
            assert this.last != null;
        }

        // final assertion
        assert this.checkInvariants();

        return reusable;
    }

    /**
     * Removes and returns the first dataSize bytes of the buffer.
     * If the buffer is empty, returns null.
     */
    @Override
    public Buffer splitOff(int dataSize) {
        assert this.checkInvariants();
        assert dataSize <= this.size;

        int oldSize = this.size - dataSize;
        int oldDataSize = dataSize;

        LinkedNode firstnode = this.firstNode();

        Buffer resultBuffer = null;

        if (firstnode != null) {
            // first, the case where the first chunk is shorter than dataSize
            if (LinkedNode.getOwner(firstnode).length() < dataSize) {
                ChunkedBuffer slicedBuffer = new ChunkedBuffer();
                LinkedNode node = firstnode;

                while (!this.isEmpty()) {
                    if (LinkedNode.getOwner(node).length() <= dataSize) {
                        int nodeSize = LinkedNode.getOwner(node).length();
                        this.removeNode(node);
                        slicedBuffer.tryAppend(LinkedNode.getOwner(node), true);
                        dataSize -= nodeSize;
                    } else {
                        EmptyByteView sliced = (EmptyByteView) LinkedNode.getOwner(node).splitOff(dataSize);
                        this.size -= dataSize;
                        slicedBuffer.append(sliced);
                        dataSize = 0;
                        break;
                    }

                    node = LinkedNode.getNext(node);
                }

                resultBuffer = slicedBuffer;
            } else {
                if (LinkedNode.getOwner(firstnode).length() == dataSize) {
                    // just remove the chunk
                    this.removeNode(firstnode);
                    resultBuffer = LinkedNode.getOwner(firstnode).splitOff(dataSize);
                } else {
                    // just do an inplace split
                    resultBuffer = LinkedNode.getOwner(firstnode).splitOff(dataSize);
                    this.size -= dataSize;
                }
                dataSize = 0;
            }

            assert resultBuffer.length() == oldDataSize;
        }

        // final assertions
        assert dataSize == 0;
        assert this.size == oldSize;
        assert this.checkInvariants();

        return resultBuffer;
    }

    /** Skip a number of bytes */
    @Override
    public void skip(int dataSize) {
        assert this.checkInvariants();
        assert dataSize <= this.size;

        int oldSize = this.size - dataSize;

        LinkedNode firstnode = this.firstNode();

        while (!this.isEmpty()) {
            if (LinkedNode.getOwner(firstnode).length() <= dataSize) {
                this.removeNode(firstnode);
                dataSize -= LinkedNode.getOwner(firstnode).length();
            } else {
                LinkedNode.getOwner(firstnode).skip(dataSize);
                this.size -= dataSize;
                dataSize = 0;
                break;
            }
            firstnode = LinkedNode.getNext(firstnode);
        }

        assert dataSize == 0;
        assert this.size == oldSize;

        // final assertions
        assert this.checkInvariants();
    }

    /**
     * Copies the content of the buffer to an output byte array
     *
     * @param output   The array where the destination bytes are written.
     * @param offset  The offset in the destination
     */
    @Override
    public void copyTo(byte[] output, int offset) {
        assert this.checkInvariants();

        LinkedNode firstnode = this.firstNode();

        if (firstnode != null) {
            LinkedNode node = firstnode;

            do {
                LinkedNode.getOwner(node).copyTo(output, offset);
                offset += LinkedNode.getOwner(node).length();
                node = LinkedNode.getNext(node);
            } while (node != this.firstNode());
        }

        // final assertion
        assert this.checkInvariants();
    }


    /** {@inheritDoc} */
    @Override
    public void writeTo(com.soldanor.io.sink.Sink sink, boolean strict) throws CharacterCodingException {
        assert this.checkInvariants();

        LinkedNode firstnode = this.firstNode();

        if (firstnode != null) {
            BufferPool tmpBuffer = pool.get();

            assert tmpBuffer.isEmpty();

            try {
                LinkedNode node = firstnode;
                while (node != this.last) {
                    this.removeNode(node);
                    assert !this.isEmpty();

                    this.transferNode(node, sink, tmpBuffer, false);

                    assert LinkedNode.getOwner(node).isEmpty();
                    node = LinkedNode.getNext(node);
                }

                assert node == this.last;
                assert this.nodeCount == 1;

                // final case: just one node, whose unwritten content is put back into the buffer
                int index = LinkedNode.getOwner(node).length();

                this.removeNode(node);
                this.transferNode(node, sink, tmpBuffer, strict);

                assert LinkedNode.getOwner(node).isEmpty();

                if (!tmpBuffer.isEmpty()) {
                    tmpBuffer.writeTo(sink, strict);

                    if (!tmpBuffer.isEmpty()) {
                        assert !strict;
                        if (tmpBuffer.length() <= index) {
                            // the unwritten bytes are still in the chunk: rewind its offset
                            ByteView chunk = LinkedNode.getOwner(node);
                            ByteView.setOffset(chunk, ByteView.getOffset(chunk) - tmpBuffer.length());
                            tmpBuffer.reset();
                            this.insertSole(node);
                        } else if (LinkedNode.getOwner(node) instanceof BufferPool) {
                            ((BufferPool) LinkedNode.getOwner(node)).absorb(tmpBuffer);
                            this.insertSole(node);
                        }
                    }
                }

                // whatever is left in the temporary buffer is appended as a copy
                if (!tmpBuffer.isEmpty()) {
                    boolean appended = this.tryAppend(tmpBuffer, false);

                    assert !appended;
                }

                assert tmpBuffer.isEmpty();
            } finally {
                tmpBuffer.reset();
            }
        }

        assert this.checkInvariants();
    }

    /**
     * Auxiliary method to be used as part of writeTo.
     * Writes the content of a node to the sink, using dest to merge small chunks.
     * On return the chunk of the node is empty.
     *
     * @param sourceNode the node to be transferred
     * @param sink the sink the bytes are written to
     * @param dest a temporary buffer that collects small chunks before writing them
     * @param strict passed to the sink when the node is written directly
     */
    private void transferNode(LinkedNode sourceNode, com.soldanor.io.sink.Sink sink, BufferPool dest, boolean strict) throws CharacterCodingException {
        assert this.checkInvariants();
        assert dest.freeSpace() >= 20;

        if (!dest.isEmpty()) {
            // preliminary step: try to copy the chunk into the temporary buffer
            int writtenByteCount = dest.absorb(LinkedNode.getOwner(sourceNode));
            assert LinkedNode.getOwner(sourceNode).isEmpty() || writtenByteCount >= 20;

            // if the space available on dest is low, flush the temporary buffer
            if (dest.freeSpace() < 20) {
                dest.writeTo(sink, false);

                assert dest.freeSpace() >= 20;

                if (!dest.isEmpty()) {
                    assert dest.length() <= 20;

                    if (!LinkedNode.getOwner(sourceNode).isEmpty()) {
                        assert writtenByteCount >= 20;

                        // put the bytes refused by the sink back into the chunk
                        ByteView chunk = LinkedNode.getOwner(sourceNode);
                        ByteView.setOffset(chunk, ByteView.getOffset(chunk) - dest.length());
                        dest.reset();
                    }
                }
            }
        }

        assert dest.freeSpace() >= 20;

        if (!LinkedNode.getOwner(sourceNode).isEmpty()) {
            if (dest.isEmpty() && strict) {
                LinkedNode.getOwner(sourceNode).writeTo(sink, true);

                assert LinkedNode.getOwner(sourceNode).isEmpty();
            } else if (LinkedNode.getOwner(sourceNode).length() < dest.freeSpace() - 20) {
                // small enough to be merged in the temporary buffer
                dest.absorb(LinkedNode.getOwner(sourceNode));
                assert LinkedNode.getOwner(sourceNode).isEmpty();
                assert dest.freeSpace() >= 20;
            } else {
                assert dest.isEmpty();

                // write the node directly; what the sink refuses goes to dest
                LinkedNode.getOwner(sourceNode).writeTo(sink, false);
                dest.absorb(LinkedNode.getOwner(sourceNode));

                assert LinkedNode.getOwner(sourceNode).isEmpty();
                assert dest.freeSpace() >= 20;
            }
        }

        assert this.checkInvariants();
    }

    /**
     * Decodes a string.
     *
     * @param key1 the first key of the string
     * @param key2 the second key of the string
     *
     * @return the decoded string
     */
    private static String decodeString(int key1, int key2) {
        key1 = key1 ^ 10160;
        key1 &= 0XFFFF;

        if (encodedStrings[key1] == null) return "";
        if (decodedStrings[key1] == null) {
            // encoded string as a char array
            char[] encryptedString = encodedStrings[key1].toCharArray();
            // low byte of the first char selects the initial xor shift value
            int xorShift = encryptedString[0];
            xorShift &= 0xFF;
            switch (xorShift) {
                case 0: xorShift = 231; break;
                case 1: xorShift = 152; break;
                case 2: xorShift = 15; break;
                case 3: xorShift = 147; break;
                case 4: xorShift = 115; break;
                case 5: xorShift = 114; break;
                case 6: xorShift = 153; break;
                case 7: xorShift = 151; break;
                case 8: xorShift = 219; break;
                case 9: xorShift = 81; break;
                case 10: xorShift = 206; break;
                case 11: xorShift = 145; break;
                case 12: xorShift = 243; break;
                case 13: xorShift = 197; break;
                case 14: xorShift = 8; break;
                case 15: xorShift = 192; break;
                case 16: xorShift = 68; break;
                case 17: xorShift = 6; break;
                case 18: xorShift = 234; break;
                case 19: xorShift = 229; break;
                case 20: xorShift = 199; break;
                case 21: xorShift = 196; break;
                case 22: xorShift = 238; break;
                case 23: xorShift = 194; break;
                case 24: xorShift = 170; break;
                case 25: xorShift = 85; break;
                case 26: xorShift = 241; break;
                case 27: xorShift = 87; break;
                case 28: xorShift = 165; break;
                case 29: xorShift = 13; break;
                case 30: xorShift = 195; break;
                case 31: xorShift = 204; break;
                case 32: xorShift = 130; break;
                case 33: xorShift = 28; break;
                case 34: xorShift = 88; break;
                case 35: xorShift = 221; break;
                case 36: xorShift = 124; break;
                case 37: xorShift = 225; break;
                case 38: xorShift = 167; break;
                case 39: xorShift = 53; break;
                case 40: xorShift = 128; break;
                case 41: xorShift = 42; break;
                case 42: xorShift = 179; break;
                case 43: xorShift = 233; break;
                case 44: xorShift = 185; break;
                case 45: xorShift = 174; break;
                case 46: xorShift = 252; break;
                case 47: xorShift = 43; break;
                case 48: xorShift = 161; break;
                case 49: xorShift = 137; break;
                case 50: xorShift = 60; break;
                case 51: xorShift = 67; break;
                case 52: xorShift = 98; break;
                case 53: xorShift = 160; break;
                case 54: xorShift = 198; break;
                case 55: xorShift = 230; break;
                case 56: xorShift = 212; break;
                case 57: xorShift = 155; break;
                case 58: xorShift = 148; break;
                case 59: xorShift = 142; break;
                case 60: xorShift = 175; break;
                case 61: xorShift = 55; break;
                case 62: xorShift = 118; break;
                case 63: xorShift = 134; break;
                case 64: xorShift = 141; break;
                case 65: xorShift = 156; break;
                case 66: xorShift = 35; break;
                case 67: xorShift = 34; break;
                case 68: xorShift = 89; break;
                case 69: xorShift = 26; break;
                case 70: xorShift = 107; break;
                case 71: xorShift = 32; break;
                case 72: xorShift = 186; break;
                case 73: xorShift = 99; break;
                case 74: xorShift = 166; break;
                case 75: xorShift = 104; break;
                case 76: xorShift = 158; break;
                case 77: xorShift = 132; break;
                case 78: xorShift = 86; break;
                case 79: xorShift = 45; break;
                case 80: xorShift = 111; break;
                case 81: xorShift = 188; break;
                case 82: xorShift = 78; break;
                case 83: xorShift = 211; break;
                case 84: xorShift = 72; break;
                case 85: xorShift = 36; break;
                case 86: xorShift = 0; break;
                case 87: xorShift = 254; break;
                case 88: xorShift = 70; break;
                case 89: xorShift = 251; break;
                case 90: xorShift = 75; break;
                case 91: xorShift = 105; break;
                case 92: xorShift = 125; break;
                case 93: xorShift = 64; break;
                case 94: xorShift = 131; break;
                case 95: xorShift = 224; break;
                case 96: xorShift = 95; break;
                case 97: xorShift = 63; break;
                case 98: xorShift = 203; break;
                case 99: xorShift = 101; break;
                case 100: xorShift = 187; break;
                case 101: xorShift = 41; break;
                case 102: xorShift = 218; break;
                case 103: xorShift = 247; break;
                case 104: xorShift = 246; break;
                case 105: xorShift = 11; break;
                case 106: xorShift = 236; break;
                case 107: xorShift = 239; break;
                case 108: xorShift = 150; break;
                case 109: xorShift = 113; break;
                case 110: xorShift = 102; break;
                case 111: xorShift = 94; break;
                case 112: xorShift = 58; break;
                case 113: xorShift = 205; break;
                case 114: xorShift = 191; break;
                case 115: xorShift = 228; break;
                case 116: xorShift = 51; break;
                case 117: xorShift = 138; break;
                case 118: xorShift = 213; break;
                case 119: xorShift = 171; break;
                case 120: xorShift = 227; break;
                case 121: xorShift = 162; break;
                case 122: xorShift = 103; break;
                case 123: xorShift = 112; break;
                case 124: xorShift = 76; break;
                case 125: xorShift = 121; break;
                case 126: xorShift = 210; break;
                case 127: xorShift = 22; break;
                case 128: xorShift = 18; break;
                case 129: xorShift = 168; break;
                case 130: xorShift = 163; break;
                case 131: xorShift = 157; break;
                case 132: xorShift = 215; break;
                case 133: xorShift = 33; break;
                case 134: xorShift = 3; break;
                case 135: xorShift = 255; break;
                case 136: xorShift = 240; break;
                case 137: xorShift = 173; break;
                case 138: xorShift = 37; break;
                case 139: xorShift = 216; break;
                case 140: xorShift = 74; break;
                case 141: xorShift = 135; break;
                case 142: xorShift = 82; break;
                case 143: xorShift = 57; break;
                case 144: xorShift = 47; break;
                case 145: xorShift = 184; break;
                case 146: xorShift = 183; break;
                case 147: xorShift = 242; break;
                case 148: xorShift = 232; break;
                case 149: xorShift = 209; break;
                case 150: xorShift = 65; break;
                case 151: xorShift = 119; break;
                case 152: xorShift = 133; break;
                case 153: xorShift = 80; break;
                case 154: xorShift = 31; break;
                case 155: xorShift = 5; break;
                case 156: xorShift = 207; break;
                case 157: xorShift = 189; break;
                case 158: xorShift = 117; break;
                case 159: xorShift = 122; break;
                case 160: xorShift = 201; break;
                case 161: xorShift = 217; break;
                case 162: xorShift = 59; break;
                case 163: xorShift = 48; break;
                case 164: xorShift = 50; break;
                case 165: xorShift = 24; break;
                case 166: xorShift = 120; break;
                case 167: xorShift = 202; break;
                case 168: xorShift = 19; break;
                case 169: xorShift = 44; break;
                case 170: xorShift = 77; break;
                case 171: xorShift = 164; break;
                case 172: xorShift = 182; break;
                case 173: xorShift = 140; break;
                case 174: xorShift = 169; break;
                case 175: xorShift = 100; break;
                case 176: xorShift = 79; break;
                case 177: xorShift = 149; break;
                case 178: xorShift = 4; break;
                case 179: xorShift = 62; break;
                case 180: xorShift = 23; break;
                case 181: xorShift = 127; break;
                case 182: xorShift = 154; break;
                case 183: xorShift = 178; break;
                case 184: xorShift = 69; break;
                case 185: xorShift = 176; break;
                case 186: xorShift = 14; break;
                case 187: xorShift = 237; break;
                case 188: xorShift = 27; break;
                case 189: xorShift = 46; break;
                case 190: xorShift = 126; break;
                case 191: xorShift = 177; break;
                case 192: xorShift = 253; break;
                case 193: xorShift = 226; break;
                case 194: xorShift = 190; break;
                case 195: xorShift = 106; break;
                case 196: xorShift = 1; break;
                case 197: xorShift = 38; break;
                case 198: xorShift = 20; break;
                case 199: xorShift = 17; break;
                case 200: xorShift = 52; break;
                case 201: xorShift = 116; break;
                case 202: xorShift = 110; break;
                case 203: xorShift = 249; break;
                case 204: xorShift = 222; break;
                case 205: xorShift = 25; break;
                case 206: xorShift = 159; break;
                case 207: xorShift = 49; break;
                case 208: xorShift = 96; break;
                case 209: xorShift = 220; break;
                case 210: xorShift = 9; break;
                case 211: xorShift = 136; break;
                case 212: xorShift = 97; break;
                case 213: xorShift = 181; break;
                case 214: xorShift = 180; break;
                case 215: xorShift = 39; break;
                case 216: xorShift = 109; break;
                case 217: xorShift = 200; break;
                case 218: xorShift = 144; break;
                case 219: xorShift = 71; break;
                case 220: xorShift = 244; break;
                case 221: xorShift = 92; break;
                case 222: xorShift = 7; break;
                case 223: xorShift = 73; break;
                case 224: xorShift = 146; break;
                case 225: xorShift = 93; break;
                case 226: xorShift = 129; break;
                case 227: xorShift = 250; break;
                case 228: xorShift = 91; break;
                case 229: xorShift = 10; break;
                case 230: xorShift = 30; break;
                case 231: xorShift = 139; break;
                case 232: xorShift = 90; break;
                case 233: xorShift = 66; break;
                case 234: xorShift = 2; break;
                case 235: xorShift = 56; break;
                case 236: xorShift = 235; break;
                case 237: xorShift = 12; break;
                case 238: xorShift = 108; break;
                case 239: xorShift = 208; break;
                case 240: xorShift = 223; break;
                case 241: xorShift = 16; break;
                case 242: xorShift = 84; break;
                case 243: xorShift = 83; break;
                case 244: xorShift = 172; break;
                case 245: xorShift = 245; break;
                case 246: xorShift = 54; break;
                case 247: xorShift = 61; break;
                case 248: xorShift = 248; break;
                case 249: xorShift = 193; break;
                case 250: xorShift = 40; break;
                case 251: xorShift = 123; break;
                case 252: xorShift = 29; break;
                case 253: xorShift = 21; break;
                case 254: xorShift = 214; break;
                default: xorShift = 143; break;
            }
            // from xorShift get the k1 and k2 keys
            int k1 = key2 & 0xFF;
            k1 -= xorShift;
            if (k1 < 0) {
                k1 += 256;
            }
            int k2 = (key2 & 0xFFFF) >>> 8;
            k2 -= xorShift;
            if (k2 < 0) {
                k2 += 256;
            }

            // decrypt the encoded string into the final chars
            for (int i = 0; i < encryptedString.length; i++) {
                if (i % 2 == 0) {
                    // characters of even position are xored with k1
                    encryptedString[i] = (char) (encryptedString[i] ^ k1);

                    // the next k1 is the rotated k1 xored with the decoded character
                    k1 = (k1 >>> 3) | (k1 << 5);
                    k1 ^= encryptedString[i];
                    k1 &= 0xFF;
                } else {
                    // characters of odd position are xored with k2
                    encryptedString[i] = (char) (encryptedString[i] ^ k2);

                    // the next k2 is the rotated k2 xored with the decoded character
                    k2 = (k2 >>> 3) | (k2 << 5);
                    k2 ^= encryptedString[i];
                    k2 &= 0xFF;
                }
            }

            decodedStrings[key1] = new String(encryptedString).intern();
        }

        return decodedStrings[key1];
    }

    static {
        String[] dst = new String[2];
        int count = 0;
        String src = "";
        int srcLength = "".length();
        char segmentLength = '\u000f';
        int index = -1;
        while (true) {
            if (srcLength == 0) break;
            index++;
            char[] chars = src.substring(index, index + segmentLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0: mask = 48; break;
                    case 1: mask = 95; break;
                    case 2: mask = 105; break;
                    case 3: mask = 25; break;
                    case 4: mask = 9; break;
                    case 5: mask = 75; break;
                    default: mask = 78; break;
                }
                chars[pos] = (char) (chars[pos] ^ (48 ^ mask));
                pos++;
            } while (pos < chars.length);
            dst[count++] = new String(chars).intern();
            // each following segment is prefixed by its length
            if ((index += segmentLength) < srcLength) {
                segmentLength = src.charAt(index);
                continue;
            }
            break;
        }
        encodedStrings = dst;
        decodedStrings = new String[2];
        pool = new BufferThreadLocal();
    }

    /** The encoded strings */
    private static final String[] encodedStrings;
    /** The decoded strings */
    private static final String[] decodedStrings;
}
