package com.soldanor.concurrent;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Follows the threads of a {@link ManagedThreadPool}: told when each starts and ends its work.
 */
class PoolThreadListener {
    final ManagedThreadPool pool;
    private final AtomicInteger live = new AtomicInteger();

    PoolThreadListener(ManagedThreadPool pool) {
        this.pool = pool;
    }

    void taskStarting(TrackedRunnable thread) {
        int count = live.incrementAndGet();
        if (ManagedThreadPool.getLogger().isDebugEnabled()) {
            ManagedThreadPool.getLogger().debug(thread.getName() + " started, threads: " + count);
        }
    }

    void taskFinished(TrackedRunnable thread) {
        int count = live.decrementAndGet();
        if (ManagedThreadPool.getLogger().isDebugEnabled()) {
            ManagedThreadPool.getLogger().debug(thread.getName() + " ended, threads: " + count);
        }
    }

    /** The number of the pool's threads at work. */
    int getLiveThreads() {
        return live.get();
    }
}
