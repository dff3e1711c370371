/*
 * Forwards each tick and each phase notification to two listeners, first then second; if the first
 * throws, the second is not called.
 */
package com.soldanor.scheduler;

class TeeSink implements TaskListener2 {
   final TaskListener2 first;
   final TaskListener2 second;
   final ChannelFactory owner;
   TeeSink(ChannelFactory owner, TaskListener2 first, TaskListener2 second) {
      this.owner = owner;
      this.first = first;
      this.second = second;
   }
   @Override
   public void onTick(long now) {
      first.onTick(now);
      second.onTick(now);
   }
   @Override
   public void onTicks(int phaseId, long elapsed) {
      first.onTicks(phaseId, elapsed);
      second.onTicks(phaseId, elapsed);
   }
}
