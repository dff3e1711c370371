/*
 * Ties the executor's started, completed and rejected counters to the SchedulingBase lifecycle
 * callbacks, while runWrapped brackets the wrapped task with observer notifications.
 */
package com.soldanor.concurrent;

/**
 * Wraps a {@link Runnable}, updating the executor counters and notifying its observer before and
 * after running it.
 *
 */
public class TrackedRunnable extends SchedulingBase
{
  private final Runnable task;
  final AbstractThreadPool executor;

  public TrackedRunnable(AbstractThreadPool executor, Runnable task)
  {
    super(executor, AbstractThreadPool.getSettings(executor));
    this.executor = executor;
    this.task = task;
  }

  @Override
  public long markStarted(long timeout)
  {
    // The start is counted only after the superclass has marked it, and the superclass result is
    // returned unchanged.
    long result = super.markStarted(timeout);
    AbstractThreadPool.countStarted(executor);
    return result;
  }

  @Override
  public void markCompleted(long timeout, long thisTimeMillis, boolean fair)
  {
    // Completed and rejected counts are updated before the superclass callback runs.
    AbstractThreadPool.countCompleted(executor);
    super.markCompleted(timeout, thisTimeMillis, fair);
  }

  @Override
  public void markRejected(long timeMillis)
  {
    AbstractThreadPool.countRejected(executor);
    super.markRejected(timeMillis);
  }

  @Override
  protected void runWrapped()
  {
    try
    {
      if (getOwner().getObserver() != null)
      {
        getOwner().getObserver().taskStarting(this);
      }
      task.run();
    }
    finally
    {
      // This runs in the finally block, so taskFinished fires even when the task throws. The
      // observer is fetched again here, so it may not be the one that received taskStarting.
      if (getOwner().getObserver() != null)
      {
        getOwner().getObserver().taskFinished(this);
      }
    }
  }
}
