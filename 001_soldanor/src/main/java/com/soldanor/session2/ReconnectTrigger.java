/*
 * Timer listener that, on each tick, calls its controller's restart with that tick and false.
 */
package com.soldanor.session2;

import com.soldanor.scheduler.TimeListener;

class ReconnectTrigger implements TimeListener {
  final SessionController owner;

  ReconnectTrigger(SessionController owner) {
    this.owner = owner;
  }

  @Override
  public void onTick(long tick) {
    owner.restart(tick, false);
  }
}
