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
}
