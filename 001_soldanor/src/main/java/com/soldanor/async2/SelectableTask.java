package com.soldanor.async2;

import com.soldanor.runtime.LogSession;

/**
 * A task whose steps are dispatched through a {@link TaskGroup}.
 */
public abstract class SelectableTask<E1 extends Exception, E2 extends Exception>
    extends TrackedOperation2<E1, E2>
    implements StepSource {

    // multiplexer
    private final TaskGroup scheduler;
 /**
  * Creates a new task.
  *
  * @param slots
  *          the number of slots
  */

    public SelectableTask(int slots) {
        // The group receives this task as its step source while subclass fields are still
        // unassigned, so TaskGroup must not call step() from its constructor.
        this.scheduler = new TaskGroup(slots, this);
    }

 /**
  * Creates a new task.
  *
  * @param slots
  *          the number of slots
  * @param session
  *          the logging session
  * @param name
  *          the name of the task to log
  */
    public SelectableTask(int slots, LogSession session, String name) {
        super(session, name);
        this.scheduler = new TaskGroup(slots, this);
    }

    @Override
    public final void run() {
        // Every run builds a fresh AsyncErrorHandler bound to this task; step() relies on the
        // context being of that type.
        this.scheduler.dispatchAll(new AsyncErrorHandler(this));
    }

 /**
  * Handles the step with the given index.
  */
    public abstract boolean onEvent(int index, AsyncErrorHandler ctx)
        throws E1, E2;

    @Override
    public final boolean step(int index, TaskContext ctx) throws E1, E2 {
        // The cast holds only for contexts created by run(); any other TaskContext fails with
        // ClassCastException.
        return onEvent(index, (AsyncErrorHandler) ctx);
    }

    /**
     * Lets package classes reach the private group without exposing it publicly.
     */
    static TaskGroup getScheduler(SelectableTask task) {
        return task.scheduler;
    }

}
