package com.soldanor.concurrent;

import com.soldanor.scheduler.LoggingTask;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Takes the tasks that a {@link ManagedThreadPool}'s executor refuses: while the pool runs, a task
 * refused because all the threads were busy is queued by the pool's owner; once the pool is
 * stopped, it is dropped and counted as rejected.
 */
class PoolRejectionHandler implements RejectedExecutionHandler {
    final ManagedThreadPool pool;

    PoolRejectionHandler(ManagedThreadPool pool) {
        this.pool = pool;
    }

    @Override
    public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        PoolOwner owner = TaskQueue.getOwner(ManagedThreadPool.getQueue(pool));
        if (!executor.isShutdown() && task instanceof LoggingTask) {
            if (owner != null) {
                new StatsReportTask(owner).execute();
                owner.redispatch((LoggingTask) task);
            } else {
                pool.dispatch((LoggingTask) task);
            }
            return;
        }
        Thread current = Thread.currentThread();
        if (current instanceof TrackedRunnable && ((TrackedRunnable) current).getOwner() == pool) {
            ((TrackedRunnable) current).markRejected(System.currentTimeMillis());
        } else {
            AbstractThreadPool.countRejected(pool);
        }
        ManagedThreadPool.getLogger().warn(pool.name + ": task refused, the pool is stopped");
    }
}
