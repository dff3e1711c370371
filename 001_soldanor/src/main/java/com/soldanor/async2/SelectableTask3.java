/*
 * Variant of SelectableTask with three exception types, driven by a TaskGroup built with the given
 * slot count and this task as its StepSource. run() passes the group a fresh AsyncErrorHandler3
 * wrapping this task. step casts its context back to that type and forwards to onEvent.
 */
package com.soldanor.async2;

import com.soldanor.runtime.LogSession;

/**
 * A task whose steps are dispatched through a {@link TaskGroup}.
 */
public abstract class SelectableTask3<E1 extends Exception, E2 extends Exception, E3 extends Exception>
    extends TrackedOperation3<E1, E2, E3>
    implements StepSource {

    // multiplexer
    private final TaskGroup scheduler;

    public SelectableTask3(int slots) {
        this.scheduler = new TaskGroup(slots, this);
    }

    public SelectableTask3(int slots, LogSession session, String name) {
        super(session, name);
        this.scheduler = new TaskGroup(slots, this);
    }

    @Override
    public final void run() {
        this.scheduler.dispatchAll(new AsyncErrorHandler3(this));
    }

    @Override
    public final boolean step(int index, TaskContext ctx) throws E1, E2, E3 {
        // The cast succeeds only for an AsyncErrorHandler3 context, such as the one run() creates;
        // any other TaskContext throws ClassCastException.
        return onEvent(index, (AsyncErrorHandler3) ctx);
    }

    public abstract boolean onEvent(int index, AsyncErrorHandler3 ctx)
        throws E1, E2, E3;

    /**
     * Gives same-package code access to the private group.
     */
    static TaskGroup getScheduler(SelectableTask3 task) {
        return task.scheduler;
    }

}
