package com.soldanor.jmx;

import com.soldanor.metrics.LongProbe;

/**
 * Metric on the task queue of a particular thread pool.
 */
class ThreadPoolQueueProbe extends LongProbe
{

    final ThreadPool _threadPool;
    
    
    ThreadPoolQueueProbe(ThreadPool threadPool)
    {
        _threadPool = threadPool;
    }
    
    
    @Override
    public long read()
    {
        return ThreadPool.getQueueStats(_threadPool).weight();
    }
}
