/*
 * Hands each chunk's header and then its data to the stream in slices of at most chunkSize bytes,
 * and keeps the first IOException rather than throwing it. Once an error is kept, later writes
 * send nothing.
 */
package com.soldanor.buffer;

import com.soldanor.net.listener.ChunkConsumer;
import com.soldanor.net.listener.OutputTarget;
import com.soldanor.net.listener.Stream;

import java.io.IOException;

/** Writes chunks to a stream, each header and data at most chunkSize bytes at a time. */
final class StreamChunkWriter implements ChunkConsumer
{
    private final Stream stream;
    private final int chunkSize;
    private IOException failure;
    
    StreamChunkWriter(Stream stream, int chunkSize)
    {
        this.stream = stream;
        this.chunkSize = chunkSize;
    }
    
    @Override
    public boolean acceptsMultipleChunks()
    {
        return true;
    }
    
    @Override
    public boolean hasPendingWrite()
    {
        return false;
    }
    
    @Override
    public void writeChunk(byte[] data, int length, byte[] header, int headerLength, boolean last, boolean flush)
    {
        write(header, headerLength);
        write(data, length);
    }
    
    @Override
    public boolean writeLastChunk(byte[] data, int length, byte[] header, int headerLength, OutputTarget target,
        boolean hasMore, boolean flush)
    {
        // The failure is checked after writing, so an error from this chunk or any earlier one
        // makes the result false and leaves the target unfinished.
        writeChunk(data, length, header, headerLength, true, flush);
        if (this.failure != null)
        {
            return false;
        }
        if (target != null)
        {
            target.finish();
        }
        return true;
    }
    
    /** The first error of the stream, or null. */
    IOException getFailure()
    {
        return this.failure;
    }
    
    private void write(byte[] bytes, int length)
    {
        // Example: a length of 20000 with chunkSize 8192 gives writes of 8192, 8192 and 3616
        // bytes, and a length of zero writes nothing.
        for (int offset = 0; offset < length && this.failure == null; offset += this.chunkSize)
        {
            try
            {
                this.stream.write(bytes, offset, Math.min(this.chunkSize, length - offset));
            }
            catch (IOException e)
            {
                this.failure = e;
            }
        }
    }
}
