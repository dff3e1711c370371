package com.soldanor.concurrent;

import com.soldanor.scheduler.LoggingTask;

/**
 * Hands over to its pool, from the pools' single daemon thread, the tasks that the pool could
 * not take at once.
 */
class PoolOwner {
    final String name;
    final AbstractThreadPool dispatcher;

    PoolOwner(ManagedThreadPool pool, String name) {
        this.dispatcher = pool;
        this.name = name;
    }

    /** Queues the task later, unless the pool is stopped by then. */
    void redispatch(LoggingTask task) {
        ManagedThreadPool.getSingleExecutor().execute(new GuardedTask(this, task));
    }
}
