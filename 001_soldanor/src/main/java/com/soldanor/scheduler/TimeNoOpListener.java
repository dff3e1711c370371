/*
 * Listener for ticks that must never arrive: with assertions enabled, any tick fails.
 */
package com.soldanor.scheduler;

final class TimeNoOpListener implements TimeListener {
   @Override
   public void onTick(long now) {
      assert false;
   }
}
