/*
 * Runnable Operation whose start runs the task's own run() inside a TaskTracker scope. Completion,
 * error and failure each close that scope before delegating to Operation. The no-argument
 * constructor gives a tracker without a session, so no scope is opened.
 */
package com.soldanor.async2;

import com.soldanor.runtime.LogSession;

public abstract class TrackedOperation0 extends
        com.soldanor.async.Operation implements Runnable {

    private final TaskTracker tracker;

    public TrackedOperation0() {
        this.tracker = new TaskTracker();
    }

    public TrackedOperation0(LogSession ctx, String name) {
        this.tracker = new TaskTracker(ctx, name);
    }

    @Override
    protected final void onStart() {
        // Final, so subclasses put their work in run() and cannot start outside the tracker.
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
