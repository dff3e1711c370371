/*
 * Puts the frame's built bytes into the inherited buffer at construction. writeBytes then has the
 * frame decode those bytes and pass them to a StreamChunkWriter that splits each write by
 * chunkSize.
 */
package com.soldanor.buffer;

import com.soldanor.net.listener.OutputTarget;
import com.soldanor.net.listener.Stream;

/** Writes a built frame to the stream, whole, when flushed. */
final class FrameSourceWriter extends AbstractAsyncWriter
{
    private final FrameWriter frame;
    
    FrameSourceWriter(FrameWriter frame, Stream stream, boolean synchronous, long timeout)
    {
        super(stream, synchronous, timeout);
        this.frame = frame;
        prepareBuffer();
        byte[] bytes = frame.buildFrame();
        // A null build leaves the buffer as prepareBuffer left it.
        if (bytes != null)
        {
            this.buffer.write(bytes, 0, bytes.length);
        }
    }
    
    @Override
    protected boolean writeBytes(byte[] data, int length, int chunkSize, OutputTarget output, Listener listener)
    {
        return this.frame.decodeAndWrite(data, 0, length, new StreamChunkWriter(this.stream, chunkSize), output, listener);
    }
}
