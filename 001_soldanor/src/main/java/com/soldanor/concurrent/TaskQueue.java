package com.soldanor.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The queue of a {@link ManagedThreadPool}. A managed queue (pool whose core size is below its
 * maximum) refuses a task when no thread is idle and the pool can still grow, so that the
 * executor starts a thread for it instead of queuing it.
 */
class TaskQueue extends LinkedBlockingQueue<Runnable> {
    private static final long serialVersionUID = 1L;

    final String name;
    private final transient ThreadPoolStatistics stats;
    private final transient PoolThreadListener listener;
    private final transient PoolOwner owner;
    private final AtomicInteger idle = new AtomicInteger();

    TaskQueue(String name, ThreadPoolStatistics stats, PoolThreadListener listener, PoolOwner owner) {
        this.name = name;
        this.stats = stats;
        this.listener = listener;
        this.owner = owner;
    }

    TaskQueue(String name, PoolThreadListener listener) {
        this(name, null, listener, null);
    }

    /** Whether the queue decides when the pool grows. */
    boolean isManaged() {
        return owner != null;
    }

    /** Whether the queue counts the pool's threads. */
    boolean isMonitored() {
        return stats != null;
    }

    void taskEntered() {
    }

    void taskExited() {
    }

    /** The number of threads waiting for a task. */
    int getIdle() {
        return idle.get();
    }

    @Override
    public boolean offer(Runnable task) {
        if (stats != null && idle.get() <= size() && stats.getFreeThreads() > 0) {
            return false;
        }
        return super.offer(task);
    }

    /** Queues the task whatever the pool's threads. */
    @Override
    public boolean add(Runnable task) {
        if (super.offer(task)) {
            return true;
        }
        throw new IllegalStateException(name);
    }

    @Override
    public Runnable take() throws InterruptedException {
        idle.incrementAndGet();
        try {
            return super.take();
        } finally {
            idle.decrementAndGet();
        }
    }

    @Override
    public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
        idle.incrementAndGet();
        try {
            return super.poll(timeout, unit);
        } finally {
            idle.decrementAndGet();
        }
    }

    static PoolThreadListener getListener(TaskQueue queue) {
        return queue.listener;
    }

    static PoolOwner getOwner(TaskQueue queue) {
        return queue.owner;
    }
}
