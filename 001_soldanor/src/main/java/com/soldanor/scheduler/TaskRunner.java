package com.soldanor.scheduler;

/**
 * Runs a batch of keyed tasks of a {@link TaskRegistry} on the calling thread (a {@link WorkerThread}),
 * one after the other; each then hands its key over to the task given meanwhile for it.
 */
final class TaskRunner {
    private TaskRunner() {
    }

    static void runTasks(TaskRegistry registry, KeyedTask[] tasks) {
        for (KeyedTask task : tasks) {
            registry.dispatchNow(task);
        }
    }
}
