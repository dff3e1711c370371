/*
 * Adapts a TimerTask to TimeListener by running it on each tick, ignoring the timestamp.
 */
package com.soldanor.scheduler;

import java.util.TimerTask;

class TaskListener implements TimeListener {
   final TimerTask task;
   final AssertionCheck owner;
   TaskListener(AssertionCheck owner, TimerTask task) {
      this.owner = owner;
      this.task = task;
   }
   @Override
   public void onTick(long timestamp) {
      task.run();
   }
}
