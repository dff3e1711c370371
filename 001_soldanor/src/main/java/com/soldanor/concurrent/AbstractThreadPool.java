package com.soldanor.concurrent;

import com.soldanor.core.state.StateGraph;
import com.soldanor.core.state.StateNode;
import com.soldanor.init.Logger2;
import com.soldanor.metrics.MBeanLocator;
import com.soldanor.scheduler.ChannelFactory;
import com.soldanor.scheduler.ConnectionHost;
import com.soldanor.scheduler.LoggingTask;
import com.soldanor.scheduler.PoolMonitor;
import com.soldanor.scheduler.ScopeNode;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A {@link ConnectionHost} whose tasks run on a {@link ThreadPoolExecutor} of
 * {@link TrackedRunnable} threads, counting the tasks started, completed and rejected.
 */
public abstract class AbstractThreadPool extends ConnectionHost {
    /** Keep-alive of the threads over the core ones, when none is given. */
    static final long DEFAULT_KEEP_ALIVE = 60000L;

    protected final Logger2 poolLogger;
    private final int maxThreads;
    private final int coreThreads;
    private final long keepAlive;
    private final AtomicLong started = new AtomicLong();
    private final AtomicLong completed = new AtomicLong();
    private final AtomicLong rejected = new AtomicLong();
    private final AtomicInteger threadSerial = new AtomicInteger();
    private final Set<Object> links = ConcurrentHashMap.newKeySet();
    private final StateGraph view = new StateGraph() {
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

    protected AbstractThreadPool(ScopeNode scope, int maxThreads, int coreThreads, Long keepAlive,
            Integer maxAdapters, Long throughput, Logger2 logger) {
        super(scope, maxAdapters, throughput);
        this.maxThreads = maxThreads;
        this.coreThreads = coreThreads;
        this.keepAlive = keepAlive != null && keepAlive.longValue() > 0L ? keepAlive.longValue() : DEFAULT_KEEP_ALIVE;
        this.poolLogger = logger;
    }

    /** The factory of the pool's threads. */
    protected ThreadFactory createThreadFactory() {
        return r -> new TrackedRunnable(this, r);
    }

    /** A plain executor of the given sizes over the given queue. */
    protected ThreadPoolExecutor newExecutor(int maximumPoolSize, int minSize, BlockingQueue<Runnable> queue,
            ThreadFactory threadFactory) {
        int core = Math.max(minSize, 1);
        return new ThreadPoolExecutor(core, Math.max(core, maximumPoolSize), keepAlive, TimeUnit.MILLISECONDS,
                queue, threadFactory);
    }

    /** Settles the keep-alive of the executor's threads. */
    protected void configureExecutor(ThreadPoolExecutor executor, int maximumPoolSize, int minSize) {
        executor.setKeepAliveTime(keepAlive, TimeUnit.MILLISECONDS);
    }

    protected abstract ThreadPoolExecutor getExecutor();

    public ThreadPoolExecutor getThreadPoolExecutor() {
        return getExecutor();
    }

    /** Whether the threads are kept in a pool. */
    public boolean isPooled() {
        return false;
    }

    /** Makes the pool known to the monitoring; the last step of construction. */
    protected void initialize() {
        MBeanLocator.register(createMonitor());
    }

    /** The listener of the pool's threads, the one of its {@link TaskQueue} if it has one. */
    public PoolThreadListener getObserver() {
        BlockingQueue<Runnable> queue = getExecutor().getQueue();
        return queue instanceof TaskQueue ? TaskQueue.getListener((TaskQueue) queue) : null;
    }

    @Override
    protected StateGraph ownView() {
        return view;
    }

    /** Whether the given host or state is bound to this pool. */
    public boolean isBound(Object link) {
        return links.contains(link);
    }

    @Override
    public PoolMonitor createMonitor() {
        return new ExecutorStats(this);
    }

    @Override
    public int getActiveCount() {
        return getExecutor().getActiveCount();
    }

    @Override
    public int getLimit() {
        return getExecutor().getMaximumPoolSize();
    }

    @Override
    public void runTask(LoggingTask task) {
        task.setTimestamp(System.currentTimeMillis());
        getExecutor().execute(task);
    }

    /** Queues the task as it is, without trying to start a thread for it. */
    void dispatch(LoggingTask task) {
        task.setTimestamp(System.currentTimeMillis());
        if (!getExecutor().getQueue().add(task)) {
            throw new RejectedExecutionException();
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /** Stops taking tasks; the queued ones still run, then the threads end. */
    @Override
    public void stop() {
        if (closed) {
            return;
        }
        closed = true;
        getExecutor().shutdown();
        closeChannels();
    }

    /** Whether tasks are waiting for a thread. */
    @Override
    public boolean isBusy() {
        return !getExecutor().getQueue().isEmpty();
    }

    public long getStartedCount() {
        return started.get();
    }

    public long getCompletedCount() {
        return completed.get();
    }

    public long getRejectedCount() {
        return rejected.get();
    }

    String nextThreadName() {
        return name + "-" + threadSerial.incrementAndGet();
    }

    static ChannelFactory getSettings(AbstractThreadPool pool) {
        return pool.channelFactory;
    }

    static void countStarted(AbstractThreadPool pool) {
        pool.started.incrementAndGet();
    }

    static void countCompleted(AbstractThreadPool pool) {
        pool.completed.incrementAndGet();
    }

    static void countRejected(AbstractThreadPool pool) {
        pool.rejected.incrementAndGet();
    }

    static int coreThreads(AbstractThreadPool pool) {
        return pool.coreThreads;
    }

    static int maxThreads(AbstractThreadPool pool) {
        return pool.maxThreads;
    }
}
