/*
 * Runs a call inside an inner execution and, when that execution ends without error, completes the
 * outer executor. It races the timer side (TimerCallback2) through the shared started flag:
 * whichever side sets the flag first acts, and the other then does nothing.
 */
package com.soldanor.async2;

import com.soldanor.async.Callback;
import com.soldanor.async.Callee;
import com.soldanor.async.Event;
import com.soldanor.async.Executor;
import com.soldanor.async.Outcome;
import com.soldanor.async.Receiver;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The call side of a {@link TimeoutTask}: runs the call in an execution of its own; when that
 * execution ends, unless the timer fired first, the outer execution ends the same way.
 */
class ChainedCallback implements Callback {
    final TimeoutTask owner;
    /**
     * Shared with the timer side and set at most once, by whichever side ends the call first.
     */
    final AtomicBoolean started;
    final AtomicReference<Cancellable> timerRef;
    final Executor listener;
    final Object[] args;
    final Receiver ctx;
    final Callee target;
    final Callee retry;

    ChainedCallback(TimeoutTask owner, AtomicBoolean started, AtomicReference<Cancellable> timerRef,
            Executor listener, Object[] args, Receiver ctx, Callee target, Callee retry) {
        this.owner = owner;
        this.started = started;
        this.timerRef = timerRef;
        this.listener = listener;
        this.args = args;
        this.ctx = ctx;
        this.target = target;
        this.retry = retry;
    }

    @Override
    public Outcome onExecute(Executor e) {
        // The event is registered before the call is invoked, so it is in place before the inner
        // execution can complete.
        e.addEvent(new Event() {
            @Override
            public void run(Throwable error) {
                // A failed call leaves the outer execution to the error path (onError). A call
                // that ends after the timer already set the flag does nothing.
                if (error == null && started.compareAndSet(false, true)) {
                    if (timerRef != null) {
                        // Clears the shared timer reference, when there is one, once the call side
                        // has won.
                        timerRef.set(null);
                    }
                    listener.complete();
                }
            }
        });
        TimeoutTask.getHandle(owner).invoke(ctx, target, retry, args, e);
        return TimeoutTask.getCompletion(owner);
    }

    @Override
    public void onError(Throwable error) {
        new ErrorHandler(this).onError(error);
    }
}
