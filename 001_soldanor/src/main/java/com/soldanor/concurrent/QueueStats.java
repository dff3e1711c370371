/*
 * Feeds a PoolMonitor from a QueueCounters object, reading each counter under the lock that guards
 * it. The thread lock covers active and thread counts, and the queue lock covers idle, queued,
 * oldest-entry time and the shutdown flag.
 */
package com.soldanor.concurrent;

import com.soldanor.scheduler.PoolMonitor;

class QueueStats extends PoolMonitor
{

  QueueStats(QueueCounters monitorableExecutor)
  {
    super(monitorableExecutor);
    this.monitoredPool = monitorableExecutor;
  }

  @Override
  public int getCorePoolSize()
  {
    return QueueCounters.coreSize(monitoredPool);
  }

  @Override
  public int getMaximumPoolSize()
  {
    return QueueCounters.maxSize(monitoredPool);
  }

  @Override
  public long getActiveCount()
  {
    synchronized (QueueCounters.getThreadLock(monitoredPool))
    {
      return QueueCounters.getActive(monitoredPool);
    }
  }

  @Override
  public long getIdleCount()
  {
    synchronized (QueueCounters.getQueueLock(monitoredPool))
    {
      return QueueCounters.getIdle(monitoredPool);
    }
  }

  @Override
  public long getPoolSize()
  {
    synchronized (QueueCounters.getThreadLock(monitoredPool))
    {
      return QueueCounters.getThreadCount(monitoredPool);
    }
  }

  @Override
  public int getQueueSize()
  {
    synchronized (QueueCounters.getQueueLock(monitoredPool))
    {
      return QueueCounters.getQueued(monitoredPool);
    }
  }

  @Override
  public long getOldestQueuedAge()
  {
    synchronized (QueueCounters.getQueueLock(monitoredPool))
    {
      // A head time of -1 yields an age of 0; any other value gives now minus that time, e.g. a
      // head stamped 1,000 ms ago reports 1,000.
      long result = 0;
      long head = QueueCounters.getOldestQueueTime(monitoredPool);
      if (head != -1)
      {
        result = System.currentTimeMillis() - head;
      }
      return result;
    }
  }

  @Override
  public boolean isTerminated()
  {
    // Terminated means shut down with zero threads. The two locks are taken one after the other,
    // not nested, so the thread count may change between the checks.
    synchronized (QueueCounters.getQueueLock(monitoredPool))
    {
      if (!QueueCounters.isShutdown(monitoredPool))
      {
        return false;
      }
    }
    synchronized (QueueCounters.getThreadLock(monitoredPool))
    {
      return QueueCounters.getThreadCount(monitoredPool) == 0;
    }
  }

  final QueueCounters monitoredPool;
}
