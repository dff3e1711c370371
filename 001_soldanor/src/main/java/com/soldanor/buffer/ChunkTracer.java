package com.soldanor.buffer;

import com.soldanor.init.Logger2;

/** Writes the chunks that the frame writers hand on to the trace log. */
final class ChunkTracer
{
    private static final Logger2 log = Logger2.getLogger("com.soldanor.buffer.chunks");
    
    private ChunkTracer()
    {
    }
    
    static void trace(String tag, byte[] chunk, byte[] header, int headerLength)
    {
        if (log.isTraceEnabled())
        {
            log.trace(tag + " " + headerLength + "+" + chunk.length + " bytes");
        }
    }
}
