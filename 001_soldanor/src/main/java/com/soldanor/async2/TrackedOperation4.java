/*
 * Tracked task built on QuadErrorOperation with four exception types. onStart runs run() through
 * the tracker, and the three terminal callbacks close the tracker's scope before passing on. The
 * tracker field is package-private rather than private, so same-package code can reach it.
 */
package com.soldanor.async2;

import com.soldanor.runtime.LogSession;

public abstract class TrackedOperation4<E1 extends Exception, E2 extends Exception, E3 extends Exception, E4 extends Exception>
    extends com.soldanor.async.QuadErrorOperation<E1, E2, E3, E4>
    implements Runnable {

    final TaskTracker tracker;

    public TrackedOperation4() {
        this.tracker = new TaskTracker();
    }

    public TrackedOperation4(LogSession ctx, String name) {
        this.tracker = new TaskTracker(ctx, name);
    }

    @Override
    protected final void onStart() {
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
