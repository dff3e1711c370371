/*
 * ProcessorCallback that schedules each accepted TimerCallback on the timer. The callback fires
 * after the fixed delay, and that same delay is passed to it.
 */
package com.soldanor.async2;

import com.soldanor.scheduler.AssertionCheck;

final class TimerScheduler implements ProcessorCallback {
    
    final long delay;
    
    final AssertionCheck timer;

    TimerScheduler(AssertionCheck timer, long delay) {
        this.timer = timer;
        this.delay = delay;
    }

    @Override
    public void accept(TimerCallback callback) {
        timer.schedule(new TimerCallbackTask(this, callback),
          delay);
    }
}
