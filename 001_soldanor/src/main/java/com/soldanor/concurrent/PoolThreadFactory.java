/*
 * Creates each pool thread as a MeasuredTask that is bound to the owning pool and wraps the
 * Runnable supplied by the executor.
 */
package com.soldanor.concurrent;

import java.util.concurrent.ThreadFactory;

class PoolThreadFactory implements ThreadFactory {
	final ManagedThreadPool pool;

	PoolThreadFactory(ManagedThreadPool pool) {
		this.pool = pool;
	}

	@Override
	public Thread newThread(Runnable thread) {
		return new MeasuredTask(pool, thread);
	}
}
