/*
 * java.util.TimerTask that calls a TimerCallback with its parent scheduler's delay. When
 * assertions are disabled, runtime exceptions and errors from the callback are swallowed. When
 * they are enabled, each is replaced by a bare AssertionError.
 */
package com.soldanor.async2;

import java.util.TimerTask;

class TimerCallbackTask extends TimerTask {
    static final boolean assertionsDisabled;

    static {
        assertionsDisabled = !(TransactionalTask.class.desiredAssertionStatus());
    }


    final TimerCallback callback;
    
    final TimerScheduler parent;

    TimerCallbackTask(TimerScheduler parent, TimerCallback callback) {
        super();
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            callback.onTimeout(parent.delay);
        } catch (RuntimeException _ex) {
            if (!assertionsDisabled)
                throw new AssertionError();
        } catch (Error _ex) {
            if (!assertionsDisabled)
                throw new AssertionError();
        }
    }
}
