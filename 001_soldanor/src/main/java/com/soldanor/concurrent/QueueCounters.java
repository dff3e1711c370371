/*
 * Runs LoggingTasks on daemon HostThreads of its own. runTask stamps and appends a task under the
 * queue lock, wakes one waiting thread, and starts a new thread when the queued tasks outnumber
 * the idle threads and the maximum allows. Each thread loops in work(), taking the head of the
 * queue and counting itself active while the task runs. stop() marks the pool closed and wakes
 * every thread; the threads keep taking tasks until the queue is empty, then end. A QueueStats
 * monitor, registered at construction, reads the counters through the static getters.
 */
package com.soldanor.concurrent;

import com.soldanor.core.state.StateGraph;
import com.soldanor.core.state.StateNode;
import com.soldanor.init.Logger2;
import com.soldanor.metrics.MBeanLocator;
import com.soldanor.scheduler.ConnectionHost;
import com.soldanor.scheduler.HostThread;
import com.soldanor.scheduler.LoggingTask;
import com.soldanor.scheduler.PoolMonitor;
import com.soldanor.scheduler.ScopeNode;

import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A {@link ConnectionHost} with a queue and threads of its own, counted under two locks: the
 * queue lock guards the queue and the idle threads, the thread lock the threads and the busy ones.
 * Core threads are started at once; threads over the core ones end after the keep-alive idle.
 */
public class QueueCounters extends ConnectionHost {
    private final Object queueLock = new Object();
    private final Object threadLock = new Object();
    private final LinkedList<LoggingTask> queue = new LinkedList<>();
    private final int coreSize;
    private final int maxSize;
    private final long keepAlive;
    private final Logger2 poolLogger;
    private final Set<Object> links = ConcurrentHashMap.newKeySet();
    private int idle;
    private int threadCount;
    private int active;
    /**
     * Raised only in startThread, so thread names run from 1 (name-1, name-2, ...).
     */
    private int serial;

    public QueueCounters(ScopeNode scope, int maxPoolSize, int corePoolSize, Long keepAlive, Integer maxAdapters,
            Long throughput, Logger2 logger) {
        super(scope, maxAdapters, throughput);
        // A maximum of zero or less means no bound.
        this.maxSize = maxPoolSize > 0 ? maxPoolSize : Integer.MAX_VALUE;
        // Clamps the core count to between 1 and the maximum: core 0 with max 4 gives 1; core 10
        // with max 4 gives 4.
        this.coreSize = Math.max(1, Math.min(corePoolSize, this.maxSize));
        // A null or non-positive keep-alive falls back to the pool default.
        this.keepAlive = keepAlive != null && keepAlive.longValue() > 0L ? keepAlive.longValue()
                : AbstractThreadPool.DEFAULT_KEEP_ALIVE;
        this.poolLogger = logger;
        // startThread changes threadCount, so its callers hold the thread lock.
        synchronized (threadLock) {
            for (int i = 0; i < coreSize; i++) {
                startThread();
            }
        }
        MBeanLocator.register(createMonitor());
    }

    private void startThread() {
        // Counted before the thread starts, so a concurrent runTask checking the maximum already
        // sees it.
        threadCount++;
        HostThread thread = new HostThread(name + "-" + (++serial), this, channelFactory) {
            @Override
            protected void execute() {
                work();
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    private void work() {
        boolean retired = false;
        try {
            while (true) {
                LoggingTask task;
                synchronized (queueLock) {
                    // The loop re-checks after each wake-up, since another thread may have taken
                    // the task that caused the notify.
                    while (queue.isEmpty() && !closed) {
                        // idle counts the threads blocked in wait, which runTask compares with the
                        // queue length.
                        idle++;
                        long before = System.currentTimeMillis();
                        try {
                            queueLock.wait(keepAlive);
                        } catch (InterruptedException e) {
                            // An interrupt ends the thread; the finally block below still takes it
                            // off threadCount.
                            return;
                        } finally {
                            idle--;
                        }
                        // Only a full keep-alive without work retires a thread: with keep-alive
                        // 60000, a thread woken after 20000 to an empty queue goes back to
                        // waiting.
                        if (queue.isEmpty() && System.currentTimeMillis() - before >= keepAlive) {
                            synchronized (threadLock) {
                                // Core threads never retire, so the pool keeps at least coreSize
                                // threads until stopped.
                                if (threadCount > coreSize) {
                                    threadCount--;
                                    // Marks the count as already lowered, so the finally block
                                    // does not lower it a second time.
                                    retired = true;
                                    return;
                                }
                            }
                        }
                    }
                    // Reached only once the pool is closed and the queue drained.
                    if (queue.isEmpty()) {
                        return;
                    }
                    task = queue.removeFirst();
                }
                // Taken after the queue lock is released, so other threads can dequeue while this
                // task runs.
                synchronized (threadLock) {
                    active++;
                }
                try {
                    task.run();
                } finally {
                    synchronized (threadLock) {
                        active--;
                    }
                }
            }
        } finally {
            if (!retired) {
                synchronized (threadLock) {
                    threadCount--;
                }
            }
        }
    }

    @Override
    public void runTask(LoggingTask task) {
        boolean grow;
        synchronized (queueLock) {
            if (closed) {
                poolLogger.warn(name + ": task refused, the pool is stopped");
                return;
            }
            task.setTimestamp(System.currentTimeMillis());
            queue.addLast(task);
            // Grows when the tasks outnumber the idle threads: 2 idle with the queue now at 3
            // starts a thread.
            grow = idle < queue.size();
            queueLock.notify();
        }
        // The queue lock is released before the thread lock is taken; work() also takes the thread
        // lock inside the queue lock, so this order avoids holding both the other way round.
        if (grow) {
            synchronized (threadLock) {
                if (threadCount < maxSize) {
                    startThread();
                }
            }
        }
    }

    @Override
    public void stop() {
        synchronized (queueLock) {
            // A repeated stop does nothing.
            if (closed) {
                return;
            }
            closed = true;
            queueLock.notifyAll();
        }
        // The channels are closed outside the queue lock.
        closeChannels();
    }

    @Override
    public boolean isBusy() {
        synchronized (queueLock) {
            return !queue.isEmpty();
        }
    }

    @Override
    public PoolMonitor createMonitor() {
        return new QueueStats(this);
    }

    @Override
    public int getActiveCount() {
        synchronized (threadLock) {
            return active;
        }
    }

    @Override
    public int getLimit() {
        return maxSize;
    }

    @Override
    protected StateGraph ownView() {
        // Connected graphs and nodes are only kept in the links set; disconnect removes nodes
        // only.
        return new StateGraph() {
            @Override
            public void connect(StateGraph other) {
                links.add(other);
            }

            @Override
            public void connect(StateNode node) {
                links.add(node);
            }

            @Override
            public void disconnect(StateNode node) {
                links.remove(node);
            }
        };
    }

    static int coreSize(QueueCounters pool) {
        return pool.coreSize;
    }

    static int maxSize(QueueCounters pool) {
        return pool.maxSize;
    }

    static Object getThreadLock(QueueCounters pool) {
        return pool.threadLock;
    }

    static Object getQueueLock(QueueCounters pool) {
        return pool.queueLock;
    }

    /**
     * These getters read the counters without taking a lock; getThreadLock and getQueueLock expose
     * the locks that guard them.
     */
    static int getActive(QueueCounters pool) {
        return pool.active;
    }

    static int getIdle(QueueCounters pool) {
        return pool.idle;
    }

    static int getThreadCount(QueueCounters pool) {
        return pool.threadCount;
    }

    static int getQueued(QueueCounters pool) {
        return pool.queue.size();
    }

    /** The time the oldest queued task was queued at, -1 if none. */
    static long getOldestQueueTime(QueueCounters pool) {
        return pool.queue.isEmpty() ? -1L : pool.queue.getFirst().getTimestamp();
    }

    static boolean isShutdown(QueueCounters pool) {
        return pool.closed;
    }
}
