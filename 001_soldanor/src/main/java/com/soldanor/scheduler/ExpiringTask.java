/*
 * Single-shot timer slot run by the TaskScheduler. schedule arms a listener and queues the task at
 * its end time. execute fires onTick once the end time has passed. getListener lets a caller take
 * the listener back instead. Because the queued run and the caller race on one atomic state field,
 * the listener goes to exactly one of them.
 */
package com.soldanor.scheduler;

import com.soldanor.concurrent.DelayedTask;
import com.soldanor.concurrent.TaskScheduler;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

class ExpiringTask extends DelayedTask implements TimerSource
{
  /**
   * State: null means not queued, idleMarker means the listener was claimed or the slot is idle,
   * and any other value is the armed listener; all changes go through stateUpdater.
   */
  private volatile TimeListener state = null;
  private static final AtomicReferenceFieldUpdater<ExpiringTask, TimeListener> stateUpdater = AtomicReferenceFieldUpdater
      .newUpdater(ExpiringTask.class, TimeListener.class, "state");
  private long startTime;
  private long endTime;
  /**
   * -1 while no run is pending; otherwise the end time the scheduler queue holds this task for.
   */
  private volatile long lockedUntil = -1L;
  /**
   * A shared sentinel compared by identity across all instances; its own callbacks are never used
   * here.
   */
  private static TimeListener idleMarker = new TimeNoOpListener();

  @Override
  public boolean schedule(TimeListener listener, long startTime, long endTime)
  {
    int[] localFrame = ScopeNode.getSentinelTable();
    check:
    {
      if (state == idleMarker)
      {
        long currentEndTime;
        if (lockedUntil != -1L)
        {
          currentEndTime = lockedUntil;
          if (localFrame == null)
          {
            currentEndTime = this.endTime;
          }
        }
        else
        {
          currentEndTime = this.endTime;
        }
        // A re-arm is refused when the current end time is later than the requested one, e.g.
        // current 5,000 against requested 4,000 returns false, while an equal or later request
        // passes.
        if (currentEndTime > endTime)
        {
          return false; // reject
        }
        if (localFrame != null) break check;
      }
      assert state == null;
    }
    this.endTime = endTime;
    this.startTime = startTime;
    // Only a previous null state, meaning the task is not queued, leads to reschedule. When the
    // previous state was idleMarker the task is still pending, and computeNextRun will use the new
    // endTime.
    TimeListener lastListener = stateUpdater.getAndSet(this, listener);
    if (lastListener == null)
    {
      lockedUntil = endTime;
      reschedule(endTime);
      if (localFrame != null) return true;
    }
    assert lastListener == idleMarker;  // cannot happen 
    return true; //accept
  }

  @Override
  public TimeListener getListener()
  {
    TimeListener currentListener = state;
    if (currentListener == idleMarker)
    {
      return null;
    }
    if (currentListener != null)
    {
      // getListener races execute here: whichever moves the listener to idleMarker first owns it,
      // so a caller's cancel and onTick cannot both act on it.
      if (stateUpdater.compareAndSet(this, currentListener, idleMarker)) //Lock the NODE so that we cannot
        // get the listener again.
      {
        return currentListener;
      }
      assert state == null || state == idleMarker;
      return null;
    }
    else return null;
  }

  @Override
  public boolean isActive()
  {
    TimeListener currentListener = state;
    if (currentListener == null) return false;
    if (currentListener == idleMarker) return false;
    return true;
  }

  ExpiringTask(TaskScheduler scheduler)
  {
    super(scheduler, false);
  }

  @Override
  public long computeNextRun()
  {
    assert state != null;
    assert lockedUntil != -1L;
    assert System.currentTimeMillis() >= lockedUntil;

    lockedUntil = -1L;
    // Only an idle slot leaves the queue. Moving idleMarker to null returns -1, so DelayedTask.run
    // stops and calls onCancelled. An armed listener keeps the task queued at endTime, which
    // schedule may have moved later.
    if (stateUpdater.compareAndSet(this, idleMarker, null))
      return -1L;  // Release lock on NODE having marked the node into idle mode (no reschedule)
    else
    {
      lockedUntil = endTime;
      return endTime;
    }
  }

  @Override
  public void execute()
  {
    assert state != null;
    assert lockedUntil != -1L;
    assert System.currentTimeMillis() >= lockedUntil;

    TimeListener currentListener = state;
    if (currentListener == idleMarker) 
      return;



    long currentStartTime = startTime;
    // Not yet due, because schedule may have pushed endTime later; do nothing and let
    // computeNextRun requeue at the new endTime.
    if (endTime > System.currentTimeMillis())
    {
      if (state == currentListener)
      {
        return;
      }

      return;
    }
    else
    {

      // Claiming the listener before calling it ensures onTick runs at most once per schedule and
      // never after getListener took the listener.
      if (stateUpdater.compareAndSet(this, currentListener, idleMarker))
      {
        currentListener.onTick(currentStartTime); // no set during onTick the NODE has been locked.
        return;
      }
      else
      {
        // locked by client getListener() cancel

        return;
      }

    }
  }

  @Override
  public void onCancelled()
  {

  }
}
