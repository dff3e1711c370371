package com.soldanor.async2;

/**
 * The context of a dispatch of a {@link SelectableTask}'s steps.
 */
public class AsyncErrorHandler extends TaskContext {
    final SelectableTask task;

    AsyncErrorHandler(SelectableTask task) {
        super(SelectableTask.getScheduler(task));
        this.task = task;
    }
}
