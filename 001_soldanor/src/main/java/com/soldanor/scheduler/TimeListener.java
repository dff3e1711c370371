/*
 * Callback that receives the current time on each timer tick.
 */
package com.soldanor.scheduler;

public abstract interface TimeListener
{
  public abstract void onTick(long now);
}
