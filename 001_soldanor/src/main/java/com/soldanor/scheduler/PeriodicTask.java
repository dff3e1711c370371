package com.soldanor.scheduler;

import com.soldanor.concurrent.DelayedTask;
import com.soldanor.concurrent.TaskScheduler;

/**
 * A periodic task that executes repeatedly at fixed intervals.
 * 
 * <p>The target is notified via {@link TimeListener#onTick(long)} with
 * argument 0 when the task executes.</p>
 * 
 * @see TimeListener
 * @see TaskScheduler
 */
class PeriodicTask extends DelayedTask {
    /** Period between executions */
    private long period;
    
    /** Current scheduled execution time */
    private long deadline;
    
    /** Target to notify on each execution */
    private TimeListener target;
    
    /**
     * Constructs a new periodic task.
     * 
     * @param scheduler the task scheduler to use
     * @param target the target to notify on each execution
     */
    private PeriodicTask(TaskScheduler scheduler, TimeListener target) {
        super(scheduler, false);
        this.target = target;
    }
    
    /**
     * Starts periodic execution.
     * 
     * <p>The first execution occurs at {@code firstDeadline}.</p>
     * 
     * @param firstDeadline first execution time
     * @param period period between executions
     */
    public void schedule(long firstDeadline, long period) {
        this.deadline = firstDeadline;
        this.period = period;
        reschedule(firstDeadline);
    }
    
    /**
     * Cancels further executions by removing the target.
     * 
     * <p>After cancellation, {@link #computeNextRun()} returns {@code -1}
     * to indicate no more executions should occur.</p>
     */
    public void cancel() {
        target = null;
    }
    
    /**
     * {@inheritDoc}
     * 
     * <p>Returns the next deadline, or {@code -1} if cancelled.</p>
     */
    @Override
    public long computeNextRun() {
        return target == null ? -1L : deadline;
    }
    
    /**
     * {@inheritDoc}
     * 
     * <p>Notifies the target via {@link TimeListener#onTick(long)} with
     * argument 0, then updates the deadline for the next execution.</p>
     */
    @Override
    public void execute() {
        target.onTick(0);
        deadline += period;
    }
    
    /**
     * {@inheritDoc}
     * 
     * <p>Does nothing.</p>
     */
    @Override
    public void onCancelled() {
    }

    PeriodicTask(TaskScheduler scheduler, TimeListener target, PeriodicTaskAccess access) {
        this(scheduler, target);
    }
}
