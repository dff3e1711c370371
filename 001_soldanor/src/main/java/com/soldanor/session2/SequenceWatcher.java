/*
 * Advances its controller only when a tick equals the controller's sequence: with sequence 7, tick
 * 7 advances and tick 8 does nothing.
 */
package com.soldanor.session2;

import com.soldanor.scheduler.TimeListener;

class SequenceWatcher implements TimeListener {
  final SessionController owner;

  SequenceWatcher(SessionController owner) {
    this.owner = owner;
  }

  @Override
  public void onTick(long tick) {
    if (owner.sequence == tick) {
      SessionController.advance(owner, tick);
    }
  }
}
