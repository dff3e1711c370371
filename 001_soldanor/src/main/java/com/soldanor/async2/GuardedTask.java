package com.soldanor.async2;

import com.soldanor.async.Receiver;
import com.soldanor.async.Callee;
import com.soldanor.async.Dispatcher;
import com.soldanor.async.Executor;
import com.soldanor.async.Outcome;
import com.soldanor.runtime.LogSession;
import com.soldanor.scheduler.ConnectionHost;

/**
 * An interceptor that submits the call to a {@link ConnectionHost}.
 */
public class GuardedTask extends TrackedTask {

 /**
  * When false, calls already running on the lock's host are not submitted and run directly.
  */
 private final boolean requireLock;

 /**
  * A null lock disables submission entirely.
  */
 protected final ConnectionHost lock;

 /**
  * Constructor.
  *
  * @param lock
  *          the lock
  * @param requireLock
  *     if <code>false</code> then nothing is submitted when the lock is the current host
  */
    public GuardedTask(ConnectionHost lock,
        boolean requireLock) {
        this.lock = lock;
        this.requireLock = requireLock;
    }

 /**
  * Constructor.
  *
  * @param lock
  *          the lock
  * @param requireLock
  *     if <code>false</code> then nothing is submitted when the lock is the current host
  * @param ctx
  *          the session
  * @param name
  *          the name
  */
    public GuardedTask(ConnectionHost lock,
        boolean requireLock, LogSession ctx, String name) {
        super(ctx, name);
        this.lock = lock;
        this.requireLock = requireLock;
    }

    @Override
    protected boolean isAsync() {
        return true;
    }

    @Override
    protected Outcome invokeTarget(Receiver ctx, Callee target,
        Callee retry, Object[] args, Executor executor) {

        // Submits when a lock is set and either requireLock is true or the caller is on a
        // different host. Otherwise null is returned and the call runs inline.
        if (lock != null && (requireLock || ConnectionHost.currentHost() != lock)) {
            boolean successful = false;
            
            // The scope covers the submission. On success it is only detached, and DeferredTask
            // closes it when it runs.
            startSession();
            
            try {
                execute(ctx, target, retry, args, executor);
                successful = true;
            } finally {
                endSession(successful);
            }
            
            // Pending result; the call completes later on the lock.
            return initialResult();
        }
        // Null signals no submission was made.
        return null;
    }

    protected void execute(Receiver ctx, Callee target,
        Callee retry, Object[] args, Executor executor) {

        // Sampled at submission time; becomes the LoggingTask flag for the queued call.
        boolean requeue = !lock.closed;
        lock.runTask(new DeferredTask(this, requeue, ctx,
            target, retry, args, executor));
    }

    /**
     * Package entry point for DeferredTask to run the call and notify the listener.
     */
    static void executeOn(GuardedTask outer, Receiver ctx,
        Callee target, Callee retry, Object[] args, Dispatcher cpl) {

        outer.runAndComplete(ctx, target, retry, args, cpl);
    }

}
