/*
 * Callback interface offering a single-tick notification and a counted-ticks notification, each
 * carrying a time value.
 */
package com.soldanor.scheduler;

public interface TaskListener2
{
  void onTick(long previous);

  void onTicks(int counter, long scheduledAtTime);
}
