package com.soldanor.buffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits bytes into the frames they hold, each a {@link Varint} length and that many bytes of data.
 * The chunks are numbered from 1; a number out of range gives an empty chunk.
 */
final class ChunkParser
{
    private final List<byte[]> headers = new ArrayList<>();
    private final List<byte[]> chunks = new ArrayList<>();
    
    /**
     * @param strict whether a frame cut short is an error (else its bytes make the last chunk)
     */
    ChunkParser(byte[] data, int offset, boolean strict, int length)
    {
        int end = offset + length;
        int[] read = new int[1];
        int position = offset;
        while (position < end)
        {
            int size = Varint.decode(data, position, end, read);
            if (size < 0 || position + read[0] + size > end)
            {
                if (strict)
                {
                    throw new IllegalArgumentException("frame cut short at " + (position - offset));
                }
                this.headers.add(new byte[0]);
                this.chunks.add(Arrays.copyOfRange(data, position, end));
                break;
            }
            this.headers.add(Arrays.copyOfRange(data, position, position + read[0]));
            position += read[0];
            this.chunks.add(Arrays.copyOfRange(data, position, position + size));
            position += size;
        }
    }
    
    int chunkCount()
    {
        return this.chunks.size();
    }
    
    /** The data of the chunk. */
    byte[] chunkBytes(int number)
    {
        return inRange(number) ? this.chunks.get(number - 1) : new byte[0];
    }
    
    /** The header (length bytes) that came before the chunk. */
    byte[] chunkOffsets(int number)
    {
        return inRange(number) ? this.headers.get(number - 1) : new byte[0];
    }
    
    /** The length of the chunk's header. */
    int chunkFlags(int number)
    {
        return chunkOffsets(number).length;
    }
    
    private boolean inRange(int number)
    {
        return number >= 1 && number <= this.chunks.size();
    }
}
