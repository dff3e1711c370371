package com.soldanor.concurrent;

import com.soldanor.scheduler.ChannelFactory;
import com.soldanor.scheduler.HostThread;
import com.soldanor.scheduler.TimedTask;

/**
 * A daemon thread of an {@link AbstractThreadPool}: it times the tasks it runs, from their queuing
 * to their start (wait) and from their start to their end (run).
 */
public abstract class SchedulingBase extends HostThread {
    private final AbstractThreadPool owner;
    private long taskStart;

    protected SchedulingBase(AbstractThreadPool owner, ChannelFactory settings) {
        super(owner.nextThreadName(), owner, settings);
        this.owner = owner;
        setDaemon(true);
    }

    public AbstractThreadPool getOwner() {
        return owner;
    }

    /**
     * A task queued at the given time starts on this thread.
     *
     * @return the start time
     */
    public long markStarted(long queuedAt) {
        return markTime(queuedAt);
    }

    /** The task started at the given time ended at now, failed or not. */
    public void markCompleted(long startTime, long now, boolean failed) {
        recordSpan(startTime, now, failed);
    }

    /** A task queued at the given time was refused to this thread's pool. */
    public void markRejected(long queuedAt) {
        recordStart(queuedAt);
    }

    @Override
    protected void taskStarting(TimedTask task) {
        taskStart = markStarted(task.getTimestamp());
    }

    @Override
    protected void taskFinished(TimedTask task, boolean failed) {
        markCompleted(taskStart, System.currentTimeMillis(), failed);
    }

    /** The work of the thread. */
    protected abstract void runWrapped();

    @Override
    protected void execute() {
        try {
            runWrapped();
        } finally {
            finish();
        }
    }
}
