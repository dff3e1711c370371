package com.soldanor.async2;

import com.soldanor.async.Receiver;
import com.soldanor.async.Callee;
import com.soldanor.async.Dispatcher;
import com.soldanor.async.Executor;
import com.soldanor.runtime.LogSession;
import com.soldanor.scheduler.ConnectionHost;

/**
 * A {@link GuardedTask} that submits a {@link RetryTask} to the lock when a callback is given.
 */
public class ThrowingTask<T extends Exception> extends GuardedTask {

    private final ThrowingIntAction<T> callback;

    /**
     * Computed once at class load; the lock check below runs only when assertions are enabled for
     * this class.
     */
    static final boolean assertionsDisabled = !ThrowingTask.class.desiredAssertionStatus();
    /**
     * Constructor.
     * 
     * @param lock
     *          the lock
     * @param callback
     *          the callback
     */
    public ThrowingTask(ConnectionHost lock,
               ThrowingIntAction<T> callback)
        throws T {
        // requireLock is true, so with a non-null lock a submission always happens, even on the
        // lock's own host.
        super(lock, true);
        this.callback = callback;
    }

    /**
     * Constructor.
     * 
     * @param lock
     *          the lock
     * @param callback
     *          the callback
     * @param ctx
     *          the session
     * @param name
     *          the name
     */
    public ThrowingTask(ConnectionHost lock,
               ThrowingIntAction<T> callback, LogSession ctx,
        String name) throws T {
        super(lock, true, ctx, name);
        this.callback = callback;
    }

    @Override
    protected void execute(Receiver ctx, Callee target,
        Callee retry, Object[] args, Executor executor) {

        // The counter decides whether the callback-less path stops after the plain submission.
        int flags = TaskContext.getCounter();
        // Without a callback, the inherited DeferredTask submission runs. Only a counter of 0
        // returns here; otherwise a RetryTask is submitted as well.
        if (callback == null) {
            super.execute(ctx, target, retry, args, executor);
            if (flags == 0) {
                return;
            }
        }
        
        // With assertions enabled, a RetryTask must never be submitted to a closed lock.
        if (!assertionsDisabled && lock.closed) {
            throw new AssertionError();
        }

        // The RetryTask carries this task and the full call so it can later dispatch or fail
        // through the static helpers below.
        lock.runTask(new RetryTask(this, executor, ctx, target,
            retry, args));
    }

    /**
     * Package access for RetryTask to the private callback; may be null.
     */
    static ThrowingIntAction getCallback(ThrowingTask outer) {
        return outer.callback;
    }

    static void dispatch(ThrowingTask outer, Receiver ctx,
        Callee target, Callee retry, Object[] args, Dispatcher cpl) {

        // Runs the call and reports its completion to the listener.
        outer.runAndComplete(ctx, target, retry, args, cpl);
    }

    static void failWith(ThrowingTask outer, Dispatcher cpl,
        Throwable e) {
        // Ends the call with the given error through the listener.
        outer.finishWithError(cpl, e);
    }

}
