package com.soldanor.scheduler;

/**
 * Default abstract base implementation of a timer.
 */
public abstract class BaseTimer extends LoggingTask {
    /**
     * Builds a new timer.
     */
    public BaseTimer() {
        super (true);
    }
}
