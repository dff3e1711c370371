package com.soldanor.queue;

/** A thread's hold on a pool's holder (a new one from the pool, if none is given). */
class QueueContext {
    private final TaskHolder holder;

    QueueContext(QueueConfig config, TaskHolder holder) {
        this.holder = holder != null ? holder : config.take();
    }

    /** The context of a thread: its holder goes back to the pool when the thread is gone. */
    static QueueContext create(QueueConfig config) {
        return new FinalizingContext(config);
    }

    static TaskHolder getHolder(QueueContext context) {
        return context.holder;
    }

    @SuppressWarnings("unchecked")
    static void releaseHolder(TaskHolder holder) {
        holder.pool.give(holder);
    }
}
