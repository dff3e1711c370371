/*
 * SingleErrorOperation variant of the tracked task that IoTask builds on. onStart runs run()
 * inside the tracker's log scope. Each terminal callback closes any scope still open before
 * handing the outcome to the superclass.
 */
package com.soldanor.async2;

import com.soldanor.runtime.LogSession;

public abstract class TrackedOperation1<E1 extends Exception> extends
        com.soldanor.async.SingleErrorOperation<E1> implements Runnable {

    private final TaskTracker tracker;

    public TrackedOperation1() {
        this.tracker = new TaskTracker();
    }

    public TrackedOperation1(LogSession ctx, String name) {
        this.tracker = new TaskTracker(ctx, name);
    }

    @Override
    protected final void onStart() {
        tracker.runTracked(this);
    }

    @Override
    public void onComplete() {
        // Closing first means the scope is closed before the superclass handles completion.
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
