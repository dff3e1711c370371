/*
 * Wraps an unbounded concurrent FIFO queue so that one weight bucket can be filled and drained by
 * many threads at once, with poll returning null once the bucket is empty.
 */
package com.soldanor.queue;

import java.util.concurrent.ConcurrentLinkedQueue;

class ConcurrentBucket<T>
{
    private ConcurrentLinkedQueue<T> queue;
    
    ConcurrentBucket()
    {
        queue = new ConcurrentLinkedQueue<T>();
    }
    
    public void offer(final T value)
    {
        queue.add(value);
    }
    
    public T poll()
    {
        return queue.poll();
    }
    
    public int size()
    {
        return queue.size();
    }
}
