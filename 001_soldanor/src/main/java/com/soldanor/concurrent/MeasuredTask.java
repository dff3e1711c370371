package com.soldanor.concurrent;

import com.soldanor.scheduler.Meter;

/**
 * A {@link TrackedRunnable} that also updates the pool's wait and run meters.
 *
 */
class MeasuredTask extends TrackedRunnable
{
  private final boolean metricsEnabled;
  private final Meter waitMeter;
  private final Meter runMeter;
  final ManagedThreadPool pool;

  public MeasuredTask(ManagedThreadPool executor, Runnable task)
  {
    super(executor, task);
    this.pool = executor;
    this.metricsEnabled = ManagedThreadPool.getQueue(pool).isMonitored();
    this.waitMeter = ManagedThreadPool.getThreadStats(executor).getMeter();
    this.runMeter = ManagedThreadPool.getQueueStats(executor).getMeter();
  }

  @Override
  protected void runWrapped()
  {
    if (metricsEnabled)
    {
      ManagedThreadPool.getQueue(pool).taskEntered();
    }
    try
    {
      super.runWrapped();
    }
    finally
    {
      if (metricsEnabled)
      {
        ManagedThreadPool.getQueue(pool).taskExited();
      }
      waitMeter.done();
      runMeter.done();
    }
  }

  /**
   * Records on the wait meter the time elapsed since the given time
   *
   * @param createTime is the time at which created
   */
  public final void recordWait(long createTime)
  {
    long now = System.currentTimeMillis();
    waitMeter.record(now - createTime, now, this);
  }

  /**
   * Records on the {@link #runMeter} the time elapsed since the given time
   *
   * @param startTime is the time at which started
   */
  public final void recordRun(long startTime)
  {
    long now = System.currentTimeMillis();
    runMeter.record(now - startTime, now, this);
  }

}
