/*
 * Holds the bytes of a frame built when the writer is created, and writes them out by passing them
 * back through that frame.
 */
package com.soldanor.buffer;

import com.soldanor.net.listener.OutputTarget;
import com.soldanor.net.listener.Stream;
import com.soldanor.util.buffer.ByteBuffer;

/** Keeps a built frame in its buffer and writes it to the stream when flushed. */
final class BufferedFrameSourceWriter extends AbstractBufferedWriter
{
    private final FrameWriter frame;
    
    BufferedFrameSourceWriter(FrameWriter frame, Stream stream, boolean synchronous, long timeout)
    {
        super(stream, synchronous, timeout);
        this.frame = frame;
        // A null frame leaves no buffer set, so there is nothing queued from it.
        byte[] bytes = frame.buildFrame();
        if (bytes != null)
        {
            ByteBuffer buffer = ByteBuffer.obtain();
            buffer.write(bytes, 0, bytes.length);
            setBuffer(buffer);
        }
    }
    
    @Override
    protected boolean writeBytes(byte[] data, int length, int chunkSize, OutputTarget output, Listener listener)
    {
        // Hands the first length bytes to the frame's decodeAndWrite, with a StreamChunkWriter
        // over the stream sized chunkSize, and returns its result.
        return this.frame.decodeAndWrite(data, 0, length, new StreamChunkWriter(this.stream, chunkSize), output, listener);
    }
}
