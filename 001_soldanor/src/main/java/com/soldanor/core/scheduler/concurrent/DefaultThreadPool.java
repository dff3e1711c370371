package com.soldanor.core.scheduler.concurrent;

import com.soldanor.concurrent.AbstractThreadPool;
import com.soldanor.init.Logger2;
import com.soldanor.scheduler.ScopeNode;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The plain pool: a fixed number of threads (the maximum, or the core size if there is no
 * maximum) over an unbounded queue.
 */
public class DefaultThreadPool extends AbstractThreadPool {
    private final ThreadPoolExecutor executor;

    public DefaultThreadPool(ScopeNode scope, int maxPoolSize, int corePoolSize, Long keepAlive,
            Integer maxAdapters, Long throughput, Logger2 logger) {
        super(scope, maxPoolSize, corePoolSize, keepAlive, maxAdapters, throughput, logger);
        int size = maxPoolSize > 0 ? maxPoolSize : Math.max(corePoolSize, 1);
        executor = newExecutor(size, size, new LinkedBlockingQueue<Runnable>(), createThreadFactory());
        configureExecutor(executor, size, size);
        initialize();
    }

    @Override
    protected ThreadPoolExecutor getExecutor() {
        return executor;
    }
}
