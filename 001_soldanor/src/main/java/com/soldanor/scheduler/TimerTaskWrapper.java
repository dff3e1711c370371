package com.soldanor.scheduler;

import com.soldanor.concurrent.TaskScheduler;

import java.util.TimerTask;

/**
 * Internal task that runs a wrapped {@link TimerTask}.
 *
 * @see DeadlineTask
 */
final class TimerTaskWrapper extends DeadlineTask {
    
    /**
     * The underlying TimerTask being wrapped and executed.
     */
    final TimerTask timerTask;
    
    /**
     * Creates a new TimerTaskWrapper.
     *
     * @param scheduler the task scheduler to use
     * @param executionTime when the task should run
     * @param timerTask the TimerTask to wrap
     */
    TimerTaskWrapper(final TaskScheduler scheduler, final long executionTime, final TimerTask timerTask) {
        super(scheduler, executionTime, null);
        this.timerTask = timerTask;
    }
    
    /**
     * Executes the wrapped TimerTask.
     */
    @Override
    public void execute() {
        timerTask.run();
    }
}
