package com.soldanor.async2;

import com.soldanor.async.Receiver;
import com.soldanor.async.Callee;
import com.soldanor.async.Dispatcher;
import com.soldanor.async.Executor;
import com.soldanor.async.Outcome;
import com.soldanor.runtime.LogSession;
import com.soldanor.scheduler.AssertionCheck;

/**
 * An interceptor that schedules the call on a timer, unless the deadline has passed.
 *
 */
public class DelayedTask extends TrackedTask {

    private final AssertionCheck timer;

    private final long delayMillis;

 /**
  * Creates a new interceptor.
  *
  * @param timer
  *          the timer
  * @param delayMillis
  *          the deadline (ms since the epoch)
  */
    public DelayedTask(AssertionCheck timer, long delayMillis) {
        this.timer = timer;
        // Despite its name, this is an absolute deadline in epoch milliseconds, not a relative
        // delay.
        this.delayMillis = delayMillis;
    }

 /**
  * Creates a new interceptor.
  *
  * @param timer
  *          the timer
  * @param delayMillis
  *          the deadline (ms since the epoch)
  * @param req
  *          the logging session
  * @param name
  *          the name of the task to log
  */
    public DelayedTask(AssertionCheck timer, long delayMillis, LogSession req,
        String name) {
        super(req, name);
        this.timer = timer;
        this.delayMillis = delayMillis;
    }

    @Override
    protected boolean isAsync() {
        return true;
    }

    @Override
    protected Outcome invokeTarget(Receiver ctx, Callee target,
        Callee retry, Object[] args, Executor executor) {

        // Once the deadline has passed, no timer is armed and null is returned instead of a
        // pending result.
        long now = System.currentTimeMillis();
        if (delayMillis <= now) {
            return null;
        }

        boolean successful = false;

        // The log scope is open while the call is scheduled. endSession always detaches it and
        // closes it only if schedule threw.
        startSession();

        try {
            // The relative delay is deadline minus now, e.g. deadline 10500 and now 10000 gives
            // 500 ms. The check above keeps it at least 1.
            timer.schedule(new ScheduledCall(this, ctx, target, retry,
                args, executor), delayMillis - now);

            successful = true;

        } finally {
            endSession(successful);
        }

        return initialResult();
    }

    /**
     * Entry point for ScheduledCall to run the intercepted call on this task once the timer fires.
     */
    static void runDeferred(DelayedTask outer, Receiver ctx,
        Callee target, Callee retry, Object[] args, Dispatcher cpl) {
        outer.runAndComplete(ctx, target, retry, args, cpl);
    }

}
