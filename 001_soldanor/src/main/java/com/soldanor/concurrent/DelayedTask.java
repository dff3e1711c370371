package com.soldanor.concurrent;

import com.soldanor.scheduler.LoggingTask;

/**
 * A DelayedTask is Runnable scheduled for future execution single or repeted time after itself
 * completion
 */
public abstract class DelayedTask extends LoggingTask implements Comparable<DelayedTask>
{
  final TaskScheduler scheduler;

  public DelayedTask(TaskScheduler scheduler, boolean active)
  {
    super(active);
    this.scheduler = scheduler;
  }

  /**
   * Reschedule the task for another execution
   * 
   * @param nextRun time at which rerun this task
   */
  public void reschedule(long nextRun)
  {
    setNextRun(nextRun);
    TaskScheduler.getWaitingQueue(scheduler).insert(this);
  }

  /**
   * Set next time in which <code>this</code> will be executed
   * 
   * @param nextRun the next run time
   */
  public final void setNextRun(long nextRun)
  {
    setTimestamp(nextRun);
  }

  /**
   * Return the next run time
   * 
   * @return next run time
   */
  public final long getNextRun()
  {
    return getTimestamp();
  }

  /**
   * Method that computes the next time in which the task is going to be executed. A negative value
   * means that the task is not run again.
   * 
   * @return the next run time
   */
  public abstract long computeNextRun();

  /**
   * Runs the task when due, then reschedules, dispatches or cancels it according to
   * {@link #computeNextRun()}.
   */
  @Override
  public final void run()
  {

    long now = System.currentTimeMillis();
    int localFrame = LocalFrame.is();

    long nextRun = computeNextRun();
    check:
    {
      if (nextRun > now)
      {
        super.markDone();
        if (localFrame == 0) break check;
      }

      if (nextRun >= 0L)
      {
        super.run();
        nextRun = computeNextRun();
        if (localFrame != 0) super.markDone();
      }
      else
      {
        // canceled before
        super.markDone();
      }
    }

    if (nextRun > now)
    {
      reschedule(nextRun);
      if (localFrame == 0) return;
    }
    if (nextRun >= 0L)
    {
      TaskScheduler.getDispatcher(scheduler).submit(this);
      if (localFrame == 0) return;
    }

    // never reschedule
    onCancelled();
  }

  /**
   * This is the scheduled task
   */
  @Override
  public abstract void execute();

  /**
   * Hook method called if the task is not run again
   */
  public abstract void onCancelled();

  @Override
  public final int compareTo(DelayedTask other)
  {
    return Long.compare(getNextRun(), other.getNextRun());
  }
}
