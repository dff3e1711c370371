package com.soldanor.scheduler;

/**
 * A task of a {@link TaskRegistry}: runs its runnable, then hands its key over to the task given
 * meanwhile for the same key, if any.
 */
final class KeyedRunnable extends KeyedTask {
    private final Runnable task;

    KeyedRunnable(TaskRegistry registry, Object key, Runnable task) {
        super(registry, key, false);
        this.task = task;
    }

    @Override
    public void execute() {
        try {
            runTask();
        } catch (RuntimeException | Error e) {
            TaskRegistry.getLogger(registry).error(registry.name, e);
        } finally {
            runClaimed();
        }
    }

    @Override
    protected void runTask() {
        task.run();
    }
}
