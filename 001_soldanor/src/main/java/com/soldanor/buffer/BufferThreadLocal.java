/*
 * Gives each thread its own BufferPool, created with 1000 on that thread's first get, and forwards
 * debug checks and log calls to the buffer package's logger.
 */
package com.soldanor.buffer;

// Per-thread buffer pool
final class BufferThreadLocal extends ThreadLocal<BufferPool>
{
    // the log of the buffer package
    private static final com.soldanor.init.Logger2 log = com.soldanor.init.Logger2.getLogger("com.soldanor.buffer");
    
    static boolean isDebugEnabled()
    {
        return log.isDebugEnabled();
    }
    
    static void log(com.soldanor.init.LogLevel level, String message, java.util.function.Supplier<?> detail)
    {
        log.log(level, message, detail);
    }
    
    @Override
    protected BufferPool initialValue()
    {
        return new BufferPool(1000);
    }
}
