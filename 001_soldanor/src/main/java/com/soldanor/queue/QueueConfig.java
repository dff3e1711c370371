package com.soldanor.queue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.IntFunction;

/**
 * A pool of arrays of one size, one in use per thread: each thread gets its holder from its
 * context; the holder of a thread that is gone goes back to the pool for another thread. With
 * statistics, each thread's holder carries its stats, listed here.
 */
class QueueConfig<T> {
    final String label;
    final int size;
    private final IntFunction<T[]> arrays;
    private final ConcurrentLinkedQueue<TaskHolder<T>> free = new ConcurrentLinkedQueue<>();
    private final List<QueueStats> statsList = new ArrayList<>();
    private final ThreadLocal<QueueContext> contexts;

    QueueConfig(String label, int size, IntFunction<T[]> arrays, boolean withStats) {
        this.label = label;
        this.size = size;
        this.arrays = arrays;
        this.contexts = withStats ? new ThreadStatsLocal(this) : new ContextLocal(this);
    }

    /** The calling thread's holder. */
    TaskHolder<T> current() {
        return QueueContext.getHolder(contexts.get());
    }

    TaskHolder<T> take() {
        TaskHolder<T> holder = free.poll();
        return holder != null ? holder : new TaskHolder<>(arrays.apply(size), this, label);
    }

    void give(TaskHolder<T> holder) {
        java.util.Arrays.fill(holder.items, null);
        free.offer(holder);
    }

    static List<QueueStats> getStatsList(QueueConfig config) {
        return config.statsList;
    }
}
