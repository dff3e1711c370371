/*
 * Builds a pool on top of a ThreadPoolExecutor whose work queue is a TaskQueue. The constructor
 * sizes the pool, creates the queue, then the executor that reads it, then installs a rejection
 * handler, configures the executor and initializes the base class. Threads come from a
 * PoolThreadFactory bound to this pool. A logger and one single-thread executor are created once
 * for the class and shared by every pool. Static package-level accessors expose each pool's queue,
 * executor and statistics channels to its collaborators.
 */
package com.soldanor.concurrent;

import com.soldanor.scheduler.ChannelFactory;
import com.soldanor.scheduler.ScopeNode;
import com.soldanor.init.Counter;
import com.soldanor.init.Logger2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ManagedThreadPool extends AbstractThreadPool {
	private final ThreadPoolExecutor executor;
	private final TaskQueue queue;
	private final ChannelFactory threadStats = ChannelFactory.forThreads();
	private final ChannelFactory queueStats;

	private static final Logger2 logger;
	/**
	 * Created once in the static block with a DaemonThreadFactory and shared by all instances.
	 */
	private static ExecutorService singleExecutor;

	static {
		// the logger name is stored XOR-masked and unmasked here
		char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0)
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 87;
				break;
			case 1:
				mask = 48;
				break;
			case 2:
				mask = 21;
				break;
			case 3:
				mask = 22;
				break;
			case 4:
				mask = 73;
				break;
			case 5:
				mask = 74;
				break;
			default:
				mask = 24;
				break;
			}
			chars[index] = (char) (chars[index] ^ (48 ^ mask));
			index++;
		} while (index < chars.length);
		String loggerName = new String(chars).intern();
		logger = Logger2.getLogger(loggerName);
		singleExecutor = Executors.newSingleThreadExecutor(new DaemonThreadFactory());
	}

	public ManagedThreadPool(ScopeNode parentScope, int capacity, int minSize, Long idleTimeout,
			Integer inactivityTimeout, Long alarm, long keepAliveTime, Logger2 terminationLogger) {
		super(parentScope, capacity, minSize, idleTimeout, inactivityTimeout, alarm, terminationLogger);
		int sizingMode = BlockingTaskQueue.getMode();
		queueStats = ChannelFactory.forQueue();
		int maximumPoolSize;
		// A non-positive capacity leaves the pool unbounded at Integer.MAX_VALUE. A positive
		// capacity becomes the maximum only when the mode is nonzero: capacity 8 gives 8 under
		// mode 58, but Integer.MAX_VALUE under mode 0.
		if (capacity > 0) {
			maximumPoolSize = (sizingMode == 0 ? Integer.MAX_VALUE : capacity);
		} else {
			maximumPoolSize = Integer.MAX_VALUE;
		}
		// The queue must be assigned before createExecutor runs, because createExecutor reads the
		// queue field to choose how to build the executor.
		queue = createQueue(parentScope.name, maximumPoolSize, minSize);
		executor = createExecutor(maximumPoolSize, minSize, createThreadFactory(), keepAliveTime);
		// The handler is installed before configureExecutor, which may prestart threads that begin
		// taking work.
		setRejectionHandler(executor);
		configureExecutor(executor, maximumPoolSize, minSize);
		initialize();
		if (Counter.getValue() == 0) {
			BlockingTaskQueue.setMode(++sizingMode);
		}
	}

	private TaskQueue createQueue(String parentLineageName, int maximumPoolSize, int minSize) {
		int limit = BlockingTaskQueue.computeLimit();
		assert maximumPoolSize > 0 && minSize <= maximumPoolSize;
		PoolThreadListener listener = new PoolThreadListener(this);
		TaskQueue queue;
		// The managed form, with an owner and thread statistics, is returned only when the pool
		// can grow past minSize and the limit is zero. Otherwise the two-argument queue is built
		// and returned.
		if (minSize < maximumPoolSize) {
			PoolOwner owner = new PoolOwner(this, parentLineageName);
			ThreadPoolStats threadStats = new ThreadPoolStats(this);
			queue = new TaskQueue(parentLineageName, threadStats, listener, owner);
			if (limit == 0) {
				return queue;
			}
		}
		queue = new TaskQueue(parentLineageName, listener);
		return queue;
	}

	@Override
	@SuppressWarnings("resource")
	protected ThreadFactory createThreadFactory() {
		return new PoolThreadFactory(this);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected ThreadPoolExecutor createExecutor(int maximumPoolSize, int minSize, ThreadFactory threadFactory,
			long keepAliveTime) {
		assert maximumPoolSize > 0 && minSize <= maximumPoolSize;
		ThreadPoolExecutor executor;
		// A managed queue gets a direct ThreadPoolExecutor with minSize core threads and
		// keepAliveTime read as milliseconds. Otherwise construction is left to the base class.
		if (queue.isManaged()) {
			executor = new ThreadPoolExecutor(minSize, maximumPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, queue,
					threadFactory);
		} else {
			executor = super.newExecutor(maximumPoolSize, minSize, queue, threadFactory);
		}
		return executor;
	}

	@Override
	protected void configureExecutor(ThreadPoolExecutor executor, int maximumPoolSize, int minSize) {
		int limit = BlockingTaskQueue.computeLimit();
		if (queue.isManaged()) {
			// Starts all core threads at once, so minSize threads are already polling the queue
			// before the first task arrives.
			executor.prestartAllCoreThreads();
			if (limit == 0) {
				return;
			}
		}
		super.configureExecutor(executor, maximumPoolSize, minSize);
	}

	@Override
	protected ThreadPoolExecutor getExecutor() {
		return executor;
	}

	@Override
	public boolean isPooled() {
		return true;
	}

	private void setRejectionHandler(ThreadPoolExecutor executor) {
		PoolRejectionHandler rejectionHandler = new PoolRejectionHandler(this);
		executor.setRejectedExecutionHandler(rejectionHandler);
	}

	/**
	 * These accessors take the pool as an argument so that classes in the package can reach its
	 * private fields.
	 */
	static TaskQueue getQueue(ManagedThreadPool managedThreadPool) {
		return managedThreadPool.queue;
	}

	static Logger2 getLogger() { // accessed by the GuardedTask
		return logger;
	}

	static ExecutorService getSingleExecutor() {
		return singleExecutor;
	}

	static ThreadPoolExecutor getThreadPool(ManagedThreadPool managedThreadPool) {
		return managedThreadPool.executor;
	}

	static ChannelFactory getThreadStats(ManagedThreadPool managedThreadPool) {
		return managedThreadPool.threadStats;
	}

	static ChannelFactory getQueueStats(ManagedThreadPool managedThreadPool) {
		return managedThreadPool.queueStats;
	}
}
