package com.soldanor.scheduler;

import com.soldanor.init.Logger2;

import java.util.function.Supplier;

/**
 * A task with a time stamp: the time it was queued at (or, for timers, the time it is due at).
 * <p>
 * As a {@link Runnable} it runs {@link #execute()} and tells the pool thread running it, if any.
 * As the record of a request running on a {@link MeteredThread}, it is started by
 * {@link #onStart()} and ended by {@link #runTask(Supplier, Logger2)}, which reports a late one.
 */
public abstract class TimedTask extends EventLog implements Runnable {
    private final boolean compensable;
    private final MeteredThread thread;
    private volatile long timestamp;
    private volatile long startTime = -1L;
    private volatile boolean done;

    public TimedTask(boolean compensable) {
        this.compensable = compensable;
        this.thread = null;
        this.timestamp = System.currentTimeMillis();
    }

    protected TimedTask(MeteredThread thread) {
        this.compensable = false;
        this.thread = thread;
        this.timestamp = System.currentTimeMillis();
    }

    /** The work of the task. */
    public void execute() {
    }

    @Override
    public void run() {
        Thread current = Thread.currentThread();
        HostThread host = current instanceof HostThread ? (HostThread) current : null;
        boolean failed = true;
        if (host != null) {
            host.taskStarting(this);
        }
        try {
            execute();
            failed = false;
        } finally {
            markDone();
            if (host != null) {
                host.taskFinished(this, failed);
            }
        }
    }

    /** Whether the task was created as compensable (timers are, plain tasks are not). */
    public final boolean isCompensable() {
        return compensable;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** Marks the task as done, for this run. */
    public void markDone() {
        done = true;
    }

    public boolean isDone() {
        return done;
    }

    /** Starts timing the request. */
    public void onStart() {
        startTime = System.currentTimeMillis();
        done = false;
        flush();
    }

    /** Milliseconds since {@link #onStart()}, 0 if not started. */
    public long getElapsedMillis() {
        long start = startTime;
        return start < 0L ? 0L : System.currentTimeMillis() - start;
    }

    /**
     * Ends the request: logs it when it took longer than the thread's thresholds (at debug level
     * over the first one, as a warning over the second one).
     *
     * @return the milliseconds the request took
     */
    public long runTask(Supplier<String> lateMessage, Logger2 logger) {
        long elapsed = getElapsedMillis();
        markDone();
        if (thread != null) {
            thread.recordElapsed(elapsed);
        }
        if (logger != null) {
            if (elapsed >= MeteredThread.getTimeoutB()) {
                logger.warn(lateMessage.get() + elapsed);
            } else if (elapsed >= MeteredThread.getTimeoutA() && logger.isDebugEnabled()) {
                logger.debug(lateMessage.get() + elapsed);
            }
        }
        return elapsed;
    }
}
