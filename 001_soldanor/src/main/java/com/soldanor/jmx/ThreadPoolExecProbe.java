package com.soldanor.jmx;

import com.soldanor.metrics.LongProbe;

/** Throughput of a thread pool, counted on the executions of its tasks. */
class ThreadPoolExecProbe extends LongProbe {
    final ThreadPool threadPool;

    ThreadPoolExecProbe(ThreadPool threadPool) {
        this.threadPool = threadPool;
    }

    @Override
    public long read() {
        return ThreadPool.getExecStats(threadPool).weight();
    }
}
