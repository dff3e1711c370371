package com.soldanor.scheduler;

import com.soldanor.init.Logger2;

import java.util.function.Supplier;

/**
 * Timing of the events of a piece of work: each traced event is timed from the previous one
 * (or from the creation, or the last flush).
 */
public class EventLog {
    private long mark = System.currentTimeMillis();

    /**
     * Traces an event: logs it, at debug level, with the time since the previous event.
     *
     * @return the milliseconds elapsed since the previous event
     */
    public long trace(Supplier<String> event, Logger2 logger) {
        long now = System.currentTimeMillis();
        long elapsed = now - mark;
        mark = now;
        if (logger != null && logger.isDebugEnabled()) {
            logger.debug(event.get() + " (" + elapsed + " ms)");
        }
        return elapsed;
    }

    /** Starts timing anew from now. */
    public void flush() {
        mark = System.currentTimeMillis();
    }
}
