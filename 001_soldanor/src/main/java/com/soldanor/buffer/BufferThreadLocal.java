package com.soldanor.buffer;

// Per-thread buffer pool
final class BufferThreadLocal extends ThreadLocal<BufferPool>
{
    @Override
    protected BufferPool initialValue()
    {
        return new BufferPool(1000);
    }
}
