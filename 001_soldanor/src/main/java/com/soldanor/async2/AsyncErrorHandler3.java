package com.soldanor.async2;

/**
 * The context of a dispatch of a {@link SelectableTask3}'s steps.
 */
public class AsyncErrorHandler3 extends TaskContext {
    final SelectableTask3 task;

    AsyncErrorHandler3(SelectableTask3 task) {
        super(SelectableTask3.getScheduler(task));
        this.task = task;
    }
}
