package com.soldanor.async2;

/**
 * The context of a dispatch of a {@link TaskGroup}'s steps.
 */
public class TaskContext {
    private static volatile int counter;
    private static volatile int state = 1;

    final TaskGroup group;

    public TaskContext(TaskGroup group) {
        this.group = group;
    }

    public TaskGroup getGroup() {
        return group;
    }

    /** The task counter: 0, a task ends through one path only. */
    static int getCounter() {
        return counter;
    }

    /** The task state: non-zero, a timed call keeps what cancels it. */
    static int checkState() {
        return state;
    }
}
