/*
 * The timer side of a timeout race, sharing the started flag, timer reference and outer executor
 * with the ChainedCallback built for the same call.
 */
package com.soldanor.async2;

import com.soldanor.async.Executor;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The timer side of a {@link TimeoutTask}: on timeout, unless the call already ended, fails it.
 */
class TimerCallback2 implements TimerCallback {
    final TimeoutTask owner;
    final AtomicBoolean started;
    final AtomicReference<Cancellable> timerRef;
    final Executor listener;

    TimerCallback2(TimeoutTask owner, AtomicBoolean started, AtomicReference<Cancellable> timerRef,
            Executor listener) {
        this.owner = owner;
        this.started = started;
        this.timerRef = timerRef;
        this.listener = listener;
    }

    @Override
    public void onTimeout(long delay) {
        // The first side to set the flag acts. Once the call's event has set it, the timeout is
        // ignored.
        if (started.compareAndSet(false, true)) {
            owner.onTimeout(delay, timerRef, listener);
        }
    }
}
