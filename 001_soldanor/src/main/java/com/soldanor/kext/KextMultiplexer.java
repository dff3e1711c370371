package com.soldanor.kext;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Runs tasks on an executor so that the tasks given with the same key run one at a time, in the
 * order they were given, while tasks of different keys run in parallel.
 */
public class KextMultiplexer<K> {

    private static final KextLogger logger = KextLoggingServices.getLogger(KextMultiplexer.class.getName());

    private final Executor executor;
    private final Map<K, LinkedList<Runnable>> queues = new HashMap<>();

    public KextMultiplexer(Executor executor) {
        this.executor = executor;
    }

    public void execute(final K key, Runnable task) {
        synchronized (queues) {
            LinkedList<Runnable> queue = queues.get(key);
            if (queue != null) {
                queue.add(task);
                return;
            }
            queue = new LinkedList<>();
            queue.add(task);
            queues.put(key, queue);
        }
        executor.execute(() -> drain(key));
    }

    private void drain(K key) {
        while (true) {
            Runnable task;
            synchronized (queues) {
                LinkedList<Runnable> queue = queues.get(key);
                task = queue.poll();
                if (task == null) {
                    queues.remove(key);
                    return;
                }
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                logger.error("Task failed for " + key, e);
            }
        }
    }
}
