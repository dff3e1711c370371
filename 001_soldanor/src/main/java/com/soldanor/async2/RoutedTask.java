package com.soldanor.async2;

import com.soldanor.runtime.LogSession;

/**
 * A task whose steps are dispatched through a {@link TaskGroup}.
 */
public abstract class RoutedTask extends TrackedOperation0
    implements StepSource {

    // multiplexer
    private final TaskGroup scheduler;

 /**
  * Creates a new task.
  *
  * @param slots
  *          the number of slots
  */
    public RoutedTask(int slots) {
        // The group gets this task as its step source before subclass fields are set.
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
    public RoutedTask(int slots, LogSession session, String name) {
        super(session, name);
        this.scheduler = new TaskGroup(slots, this);
    }

    @Override
    public final void run() {
        // Steps receive a plain TaskContext over the group itself. They need no cast, unlike
        // SelectableTask, whose contexts are AsyncErrorHandler.
        this.scheduler.dispatchAll(new TaskContext(this.scheduler));
    }

 /**
  * Handles the step with the given index.
  */
    @Override
    public abstract boolean step(int index, TaskContext ctx);

}
