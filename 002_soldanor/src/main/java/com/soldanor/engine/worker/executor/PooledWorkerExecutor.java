package com.soldanor.engine.worker.executor;

import com.soldanor.engine.worker.ChannelFactory;
import com.soldanor.engine.worker.WorkerBase;
import com.soldanor.init.Bootstrap;
import com.soldanor.init.Logger;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executor backed by a thread pool fed by a worker queue.
 */
public class PooledWorkerExecutor extends WorkerExecutor {

    // Loggers
    private static final Logger LOGGER;
    /** Primary channel factory */
    private final ChannelFactory primaryFactory;
    /** Secondary channel factory */
    private final ChannelFactory secondaryFactory;
    /** The thread pool. */
    private final ThreadPoolExecutor pool;
    /** Queue feeding the pool */
    private final WorkerQueue queue;
    private static ExecutorService sharedExecutor;


    /**
     * Constructor.
     * @param worker      worker
     * @param maxThreads  max number of threads
     * @param coreThreads number of core threads
     * @param keepAliveTime keep-alive time, passed to the base executor
     * @param priority    passed to the base executor
     * @param lockTimeout keep-alive time, in milliseconds, of the pool threads
     * @param logger      logger passed to the base executor
     */
    public PooledWorkerExecutor(
            final WorkerBase worker,
            final int maxThreads,
            final int coreThreads,
            final Long keepAliveTime,
            final Integer priority,
            final long lockTimeout,
            final Logger logger) {
        super(worker, maxThreads, coreThreads, keepAliveTime, priority, logger);
        final boolean traceEnabled = ExecutorFlags.isTraceEnabled();
        primaryFactory = ChannelFactory.primary();
        secondaryFactory = ChannelFactory.secondary();
        // The effective max number of threads; a non-positive limit means no limit
        final int sMaxThreads = maxThreads > 0 ? (traceEnabled ? maxThreads : Integer.MAX_VALUE) : Integer.MAX_VALUE;
        // Instantiate the queue
        queue = createQueue(worker.name, sMaxThreads, coreThreads);
        // Instantiate the pool
        pool = buildPool(sMaxThreads, coreThreads, createThreadFactory(), lockTimeout);
        // Set the rejection handler
        setRejectionHandler(pool);
        // Set the parameters of the pool
        configurePool(pool, sMaxThreads, coreThreads);
        initialize();
        if (Bootstrap.getInstance() == null) {
            ExecutorFlags.setAssertionsEnabled(!traceEnabled);
        }
    }

    /**
     * Instantiates the queue with the actual thread parameters.
     * @param name the queue name
     * @param maxThreads the max number of threads
     * @param coreThreads the number of core threads
     * @return the instantiated queue
     */
    private WorkerQueue createQueue(String name, int maxThreads, int coreThreads) {
        // Trace flag
        final boolean traceEnabled = ExecutorFlags.isTraceEnabled();
        // Assertion
        assert maxThreads > 0 && coreThreads <= maxThreads;
        // Queue listener
        final QueueListener listener = new QueueListener(this);
        WorkerQueue queue;
        if (coreThreads < maxThreads) {
            // Asynchronous listener
            final AsyncListener asyncListener = new AsyncListener(this, name);
            // Monitoring factory
            final MonitorFactory factory = new MonitorFactory(this);
            // Instantiate the queue
            queue = new WorkerQueue(name, factory, listener, asyncListener);
            if (traceEnabled) {
                return queue;
            }
        }
        // Instantiate the queue with the listener only
        queue = new WorkerQueue(name, listener);
        return queue;
    }


    /** return the worker threads ThreadFactory. */
    @Override
    protected ThreadFactory createThreadFactory() {
        return new WorkerThreadFactory(this);
    }

    /**
     * Instantiates the actual thread pool.
     */
    protected ThreadPoolExecutor buildPool(final int maxWorkers, final int coreWorkers,
            ThreadFactory threadFactory, long lockTimeout) {
        assert maxWorkers > 0 && coreWorkers <= maxWorkers;
        // Instantiate the thread pool
        ThreadPoolExecutor pool;
        if (queue.requiresPrestart()) {
            pool = new ThreadPoolExecutor(coreWorkers, maxWorkers, lockTimeout, TimeUnit.MILLISECONDS,
                    queue, threadFactory);
        } else {
            pool = super.createPool(maxWorkers, coreWorkers, queue, threadFactory);
        }
        return pool;
    }

    /**
     * Sets the actual thread pool parameters.
     */
    @Override
    protected void configurePool(ThreadPoolExecutor pool, int maxWorkers, int coreWorkers) {
        final boolean assertionsEnabled = ExecutorFlags.isAssertionsEnabled();
        if (queue.requiresPrestart()) {
            // Start all the core threads now
            pool.prestartAllCoreThreads();
            if (assertionsEnabled)
                ; // Nothing
            else {
                return;
            }
        }
        super.configurePool(pool, maxWorkers, coreWorkers);
    }

    /**
     * Returns the thread pool.
     */
    @Override
    protected ThreadPoolExecutor getExecutor() {
        return pool;
    }

    /**
     * Always true for this executor.
     */
    @Override
    public boolean isPrestarted() {
        return true;
    }

    /**
     * Sets the pool rejection handler.
     */
    private void setRejectionHandler(ThreadPoolExecutor pool) {
        RejectedExecutionHandler rejectionHandler = new RejectionHandler(this);
        pool.setRejectedExecutionHandler(rejectionHandler);
    }

    // Accessors used by the helper classes of this package

    static WorkerQueue queueOf(PooledWorkerExecutor executor) {
        return executor.queue;
    }

    static Logger logger() {
        return LOGGER;
    }

    static ExecutorService getSharedExecutor() {
        return sharedExecutor;
    }

    static ThreadPoolExecutor poolOf(PooledWorkerExecutor executor) {
        return executor.pool;
    }

    static ChannelFactory primaryFactoryOf(PooledWorkerExecutor executor) {
        return executor.primaryFactory;
    }

    static ChannelFactory secondaryFactoryOf(PooledWorkerExecutor executor) {
        return executor.secondaryFactory;
    }

    static {
        char chars[] = "".toCharArray();
        int i = 0;
        do {
            chars[i] ^= (i % 7 == 0 ? 'z' : i % 7 == 1 ? '\021' : i % 7 == 2 ? '\035' : i % 7 == 3 ? 'Q' : i % 7 == 4 ? 't' : i % 7 == 5 ? '#' : 'w') ^ 26;
            i++;
        } while (i < chars.length);
        LOGGER = Logger.getLogger(new String(chars).intern());
        sharedExecutor = Executors.newSingleThreadExecutor(new SharedThreadFactory());
    }

}
