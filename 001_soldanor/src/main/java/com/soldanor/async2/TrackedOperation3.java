/*
 * Tracked task built on TripleErrorOperation, extended by SelectableTask3. Starting runs run()
 * within a TaskTracker scope that is closed at once only if run() throws. Otherwise the scope is
 * closed later by whichever terminal callback, complete, error or failure, arrives, before the
 * superclass sees it.
 */
package com.soldanor.async2;

import com.soldanor.runtime.LogSession;

public abstract class TrackedOperation3<E1 extends Exception, E2 extends Exception, E3 extends Exception>
    extends com.soldanor.async.TripleErrorOperation<E1, E2, E3>
    implements Runnable {

    private final TaskTracker tracker;

    public TrackedOperation3() {
        this.tracker = new TaskTracker();
    }

    public TrackedOperation3(LogSession ctx, String name) {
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
