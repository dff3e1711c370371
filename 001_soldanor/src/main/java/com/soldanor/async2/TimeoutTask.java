/*
 * Interceptor that races a call against a timer. invokeTarget gives a TimerCallback2 to the
 * ProcessorCallback and runs a ChainedCallback on the Executor. Both share a started flag and,
 * when the receiver is Cancellable, a reference to it. onTimeout cancels that receiver and
 * finishes with a TimeoutError that carries the timer name and the delay. handleError clears the
 * reference and finishes with the given error. verifyReference only asserts that the reference has
 * already been cleared.
 */
package com.soldanor.async2;

import com.soldanor.async.AbstractInterceptor;
import com.soldanor.async.Receiver;
import com.soldanor.async.Callee;
import com.soldanor.async.Executor;
import com.soldanor.async.InvokerHolder;
import com.soldanor.async.Outcome;
import com.soldanor.init.Counter;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class TimeoutTask extends AbstractInterceptor {

    private final InvokerHolder handle;

    /**
     * Arms the timer; TimerScheduler, for example, fires the callback after its fixed delay.
     */
    private final ProcessorCallback scheduler;

    private final String timerName;

    /**
     * @throws TimeoutError
     */
    public TimeoutTask(AbstractInterceptor target,
        ProcessorCallback scheduler, String timerName)
        throws TimeoutError {

        this.handle = new InvokerHolder(target);
        this.timerName = timerName;

        this.scheduler = scheduler;
    }

    @Override
    protected boolean isAsync() {
        return true;
    }

    @Override
    protected Outcome invokeTarget(Receiver ctx, Callee target,
        Callee retry, Object[] args, Executor executor) {
        int flags = TaskContext.checkState();
        AtomicBoolean started = new AtomicBoolean(false);
        // Stays null when the receiver is not Cancellable, so onTimeout and handleError skip their
        // cancel and clear steps.
        AtomicReference<Cancellable> timerRef = null;
        if ((ctx instanceof Cancellable)) {
            timerRef = new AtomicReference<Cancellable>(
                (Cancellable) ctx);
            if (flags == 0) {
                int count = Counter.get();
                count++;
                Counter.set(count);
                timerRef = null;
            }
        }
        scheduler.accept(new TimerCallback2(this,
            started, timerRef, executor));
        Executor.execute(new ChainedCallback(this, started,
            timerRef, executor, args, ctx, target, retry));

        // The initial result is returned at once; one of the timeout or error paths completes it
        // later through finishWithError.
        return initialResult();
    }

    static Outcome getCompletion(TimeoutTask thiz) {
        return thiz.initialResult();
    }

    static InvokerHolder getHandle(TimeoutTask thiz) {
        return thiz.handle;
    }

    protected void onTimeout(long delayMillis,
        AtomicReference<Cancellable> timerRef,
        Executor executor) {
        // cancel any pending operation
        if (timerRef != null) {
            // The reference is cleared before cancel, so a later verifyReference finds it empty.
            Cancellable cancellable = timerRef.get();
            timerRef.set(null);
            if (cancellable != null) {
                // Anything cancel throws is dropped, so the TimeoutError below is still delivered.
                try {
                    cancellable.cancel();
                } catch (RuntimeException _ex) {
                } catch (Error _ex) {
                }
            }
        }
        finishWithError(executor, new TimeoutError(timerName,
            delayMillis));
    }

    protected void handleError(Throwable e,
        AtomicReference<Cancellable> timerRef,
        Executor executor) {

        if (timerRef != null) {
            timerRef.set(null);
        }
        finishWithError(executor, e);
    }

    protected void verifyReference(Throwable e,
        AtomicReference<Cancellable> timerRef,
        Executor executor) {

        assert timerRef == null || timerRef.get() == null;
    }

}
