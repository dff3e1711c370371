/*
 * Implements ThreadPoolStatistics by reading sizes afresh from the ThreadPoolExecutor behind a
 * ManagedThreadPool on every call.
 */
package com.soldanor.concurrent;

class ThreadPoolStats implements ThreadPoolStatistics
{

  final ManagedThreadPool pool;

  ThreadPoolStats(ManagedThreadPool pool)
  {
    this.pool = pool;
  }

  @Override
  public int getFreeThreads()
  {
    // Maximum minus current size, e.g. max 10 with 6 threads gives 4.
    return ManagedThreadPool.getThreadPool(pool).getMaximumPoolSize() - ManagedThreadPool.getThreadPool(pool).getPoolSize();
  }

  @Override
  public int getSpareCore()
  {
    int corePoolSize = ManagedThreadPool.getThreadPool(pool).getCorePoolSize();
    int poolSize = ManagedThreadPool.getThreadPool(pool).getPoolSize();
    // Clamped at zero: core 4 with 1 thread gives 3, and core 4 with 6 threads gives 0.
    return corePoolSize > poolSize ? corePoolSize - poolSize : 0;
  }

  @Override
  public int getCorePoolSize()
  {
    return ManagedThreadPool.getThreadPool(pool).getCorePoolSize();
  }

  @Override
  public int getExcessThreads()
  {
    int corePoolSize = ManagedThreadPool.getThreadPool(pool).getCorePoolSize();
    int poolSize = ManagedThreadPool.getThreadPool(pool).getPoolSize();
    // Mirror of getSpareCore: core 4 with 6 threads gives 2, otherwise 0.
    return poolSize > corePoolSize ? poolSize - corePoolSize : 0;
  }

}
