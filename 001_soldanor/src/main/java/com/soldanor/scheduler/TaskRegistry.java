package com.soldanor.scheduler;

import com.soldanor.init.Logger2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Runs tasks one key at a time: for each key at most one task is in flight; a task given while
 * one is in flight for its key runs after it, on the host. With "immediate", a task whose key is
 * free runs at once on the caller's thread; otherwise it goes to the host.
 *
 * @param <K> the type of the keys
 */
public class TaskRegistry<K> {
    final String name;
    private final ConnectionHost host;
    private final boolean immediate;
    private final Logger2 logger;
    private final ConcurrentMap<Object, KeyedTask> pending = new ConcurrentHashMap<>();

    /**
     * @param name the name of the registry
     * @param host the host the tasks run on
     * @param tag unused, may be null
     * @param immediate whether a task whose key is free runs at once on the caller's thread
     * @param logger the logger of the task failures
     */
    public TaskRegistry(String name, ConnectionHost host, Object tag, boolean immediate, Logger2 logger) {
        this.name = name;
        this.host = host;
        this.immediate = immediate;
        this.logger = logger;
    }

    /** Runs the task after the tasks already given for the key. */
    public void execute(K key, Runnable task) {
        new KeyedRunnable(this, key, task).register();
    }

    void dispatchNow(KeyedTask task) {
        task.run();
    }

    void dispatchLater(KeyedTask task) {
        host.runTask(task);
    }

    static ConcurrentMap<Object, KeyedTask> getPending(TaskRegistry registry) {
        return registry.pending;
    }

    static boolean isImmediate(TaskRegistry registry) {
        return registry.immediate;
    }

    static TaskRegistry getRunner(TaskRegistry registry) {
        return registry;
    }

    static Logger2 getLogger(TaskRegistry registry) {
        return registry.logger;
    }
}
