/*
 * Contract for scheduling a time listener with a delay and period and for querying the source's
 * state.
 */
package com.soldanor.scheduler;

public abstract interface TimerSource
{
  public abstract boolean schedule(TimeListener listener, long delay, long period);
  
  public abstract TimeListener getListener();
  
  public abstract boolean isActive();
}
