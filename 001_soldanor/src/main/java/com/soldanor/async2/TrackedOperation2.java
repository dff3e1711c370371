/*
 * Tracked task built on AbstractErrorHandler with two exception types, used by SelectableTask.
 * onStart runs this Runnable inside the tracker's scope. onComplete, onError and onFailure each
 * close the scope, then defer to the superclass.
 */
package com.soldanor.async2;

import com.soldanor.runtime.LogSession;

public abstract class TrackedOperation2<E1 extends Exception, E2 extends Exception>
    extends com.soldanor.async.AbstractErrorHandler<E1, E2>
    implements Runnable {

    private final TaskTracker tracker;

    public TrackedOperation2() {
        this.tracker = new TaskTracker();
    }

    public TrackedOperation2(LogSession ctx, String name) {
        this.tracker = new TaskTracker(ctx, name);
    }

    @Override
    protected final void onStart() {
        // Final, so the tracker always wraps the start of the work.
        tracker.runTracked(this);
    }

    @Override
    public void onComplete() {
        TaskTracker.abort(tracker);
        super.onComplete();
    }

    @Override
    public void onError(Exception e) {
        TaskTracker.abort(tracker);
        super.onError(e);
    }

    @Override
    public void onFailure(Throwable e) {
        TaskTracker.abort(tracker);
        super.onFailure(e);
    }

}
