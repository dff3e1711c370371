/*
 * Guarded update that detaches a subscription from its supervisor's active slot, empties the
 * supervisor's queue and restarts the supervisor, passing on the refresh flag.
 */
package com.soldanor.scheduling;

class ResetSubscriptionTask extends GuardedUpdate {
  final StreamSubscription subscription;
  final boolean refresh;

  final StreamSupervisor owner;

  ResetSubscriptionTask(StreamSupervisor owner, SessionContext session, StreamSubscription subscription, boolean refresh) {
    super(session);
    this.owner=owner;
    this.subscription = subscription;
    this.refresh = refresh;
  }

  @Override
  public void doUpdate() {
    // Runs inside GuardedUpdate.apply, under the session status lock.
    StreamSupervisor.getActiveSlot(owner).assign(null, false);
    StreamSupervisor.getActiveSlot(owner).remove(subscription);
    StreamSupervisor.getQueue(owner).clear();
    StreamSupervisor.restart(owner, refresh);
  }
}
