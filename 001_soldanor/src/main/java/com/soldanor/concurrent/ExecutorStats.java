/*
 * Feeds a PoolMonitor with figures read live from the ThreadPoolExecutor behind an
 * AbstractThreadPool, with core and maximum sizes taken from the pool's own static accessors. Each
 * figure is read separately, so values gathered in one report can come from different moments.
 */
package com.soldanor.concurrent;

import com.soldanor.scheduler.PoolMonitor;
import com.soldanor.scheduler.TimedTask;

class ExecutorStats extends PoolMonitor
{

  ExecutorStats(AbstractThreadPool executor)
  {
    super(executor);
    this.executor = executor;
  }

  @Override
  public int getCorePoolSize()
  {
    return AbstractThreadPool.coreThreads(executor);
  }

  @Override
  public int getMaximumPoolSize()
  {
    return AbstractThreadPool.maxThreads(executor);
  }

  @Override
  public long getActiveCount()
  {
    return this.executor.getThreadPoolExecutor().getActiveCount();
  }

  @Override
  public long getIdleCount()
  {
    // Idle is derived as pool size minus active count, e.g. 8 threads with 3 running gives 5.
    return executor.getThreadPoolExecutor().getPoolSize() - executor.getThreadPoolExecutor().getActiveCount();
  }

  @Override
  public long getPoolSize()
  {
    return this.executor.getThreadPoolExecutor().getPoolSize();
  }

  @Override
  public int getQueueSize()
  {
    return this.executor.getThreadPoolExecutor().getQueue().size();
  }

  @Override
  public long getOldestQueuedAge()
  {
    // An empty queue reports 0. A head that is not a TimedTask has no timestamp and reports -1.
    // Otherwise the result is the milliseconds since the head task's timestamp.
    long oldestQueuedTime = 0;
    Runnable head = this.executor.getThreadPoolExecutor().getQueue().peek();
    if (head != null)
    {
      if (head instanceof TimedTask)
      {
        return System.currentTimeMillis() - ((TimedTask) head).getTimestamp();
      }
      return -1;
    }
    return oldestQueuedTime;
  }

  @Override
  public boolean isTerminated()
  {
    return executor.getThreadPoolExecutor().isTerminated();
  }

  final AbstractThreadPool executor;

}
