package com.soldanor.scheduler;

import com.soldanor.concurrent.DelayedTask;
import com.soldanor.concurrent.TaskScheduler;

/**
 * A timer task that runs once, at its deadline, unless cancelled before.
 */
abstract class DeadlineTask extends DelayedTask {
    private volatile long deadline;
    final AssertionCheck owner;

    DeadlineTask(TaskScheduler scheduler, long deadline, AssertionCheck owner) {
        super(scheduler, true);
        this.deadline = deadline;
        this.owner = owner;
        setNextRun(deadline);
    }

    /** Schedules the run at the deadline. */
    void start() {
        reschedule(deadline);
    }

    /** Cancels the run, if it did not start yet. */
    public void cancel() {
        deadline = -1L;
    }

    @Override
    public long computeNextRun() {
        return deadline;
    }

    /** Once run, the task has no next run. */
    @Override
    public void markDone() {
        super.markDone();
        deadline = -1L;
    }

    @Override
    public void onCancelled() {
    }
}
