package com.soldanor.scheduler;

/**
 * Statistics of a {@link ConnectionHost}'s pool, for the monitoring.
 */
public abstract class PoolMonitor {
    protected final ConnectionHost host;

    protected PoolMonitor(ConnectionHost host) {
        this.host = host;
    }

    public abstract int getCorePoolSize();

    public abstract int getMaximumPoolSize();

    public abstract long getActiveCount();

    public abstract long getIdleCount();

    public abstract long getPoolSize();

    public abstract int getQueueSize();

    /** Milliseconds the oldest queued task has been waiting, 0 if none, -1 if unknown. */
    public abstract long getOldestQueuedAge();

    public abstract boolean isTerminated();

    public String getName() {
        return host.name;
    }

    public ConnectionHost getHost() {
        return host;
    }

    public ThreadGroup getThreadGroup() {
        return host.threadGroup;
    }

    /** Whether the pool is taking tasks (not stopped). */
    public boolean isRunning() {
        return !host.closed;
    }

    /** Whether the pool was stopped but still has work or threads. */
    public boolean isTerminating() {
        return host.closed && !isTerminated();
    }

    /** Whether the pool serves a scope of the given kind, or a scope under one. */
    public boolean hasStage(Transport transport) {
        return host.hasAncestorKind(transport);
    }

    public Integer getMaxThreads() {
        return Integer.valueOf(getMaximumPoolSize());
    }

    public long getCurrentThreadCount() {
        return getPoolSize();
    }

    public long getActiveThreadCount() {
        return getActiveCount();
    }

    public long getWaitingThreadCount() {
        return getIdleCount();
    }

    public long getCurrentQueueWaitMillis() {
        long age = getOldestQueuedAge();
        return age < 0L ? 0L : age;
    }

    // Figures read by the jmx.ThreadPool and jmx.Load beans.

    /** The threads kept when idle (the core size). */
    public Integer getMaxFreeThreads() {
        return Integer.valueOf(getCorePoolSize());
    }

    /** Whether the pool runs asynchronous tasks (it has a request queue). */
    public boolean isAsync() {
        return host.pool != null;
    }

    /** The most asynchronous tasks at once, or null if unbounded. */
    public Integer getMaxAsyncTasks() {
        return host.maxPermits;
    }

    /** The asynchronous tasks under way. */
    public int getPendingAsyncTasks() {
        return host.pool != null ? host.pool.getActiveCount() : 0;
    }

    /** Whether the tasks of the pool are bounded by a limit of permits. */
    public boolean isQueueBounded() {
        return host.semaphore != null;
    }

    public boolean hasQueueParams() {
        return host.pool != null;
    }

    public Long getMaxQueue() {
        return host.maxPermits != null ? Long.valueOf(host.maxPermits.longValue()) : null;
    }

    /** Queued tasks, asynchronous tasks under way and tasks waiting for a permit. */
    public Long getAggregatedQueue() {
        long waiting = host.semaphore != null ? host.semaphore.getQueueLength() : 0;
        return Long.valueOf(getQueueSize() + getPendingAsyncTasks() + waiting);
    }

    /** Whether the pool has no more threads than the processors. */
    public boolean isCpuBound() {
        int max = getMaximumPoolSize();
        return max > 0 && max <= Runtime.getRuntime().availableProcessors();
    }

    /** The queued tasks (the pool-queue probe of jmx.Load). */
    public long getReadDelay() {
        return getQueueSize();
    }

    /** The idle threads (the waiting-threads probe of jmx.Load). */
    public long getWriteDelay() {
        return getWaitingThreadCount();
    }

    public boolean isClosed() {
        return !isRunning();
    }

    /** The wait of the oldest queued task, in milliseconds. */
    public long collectWait() {
        return getCurrentQueueWaitMillis();
    }
}
