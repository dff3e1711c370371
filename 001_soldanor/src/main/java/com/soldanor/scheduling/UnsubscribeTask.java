/*
 * Guarded update that, when the supervisor's active slot holds the given connection, empties the
 * slot and cancels the supervisor's retry timer; for any other connection it does nothing.
 */
package com.soldanor.scheduling;

import com.soldanor.session.client.ConnectionControl;

class UnsubscribeTask extends GuardedUpdate {
  final ConnectionControl connection;



  final StreamSupervisor owner;

  UnsubscribeTask(StreamSupervisor owner, SessionContext session, ConnectionControl connection) {
    super(session);
    this.owner=owner;
    this.connection = connection;
  }

  @Override
  public void doUpdate() {
    if (StreamSupervisor.getActiveSlot(owner).holds(connection)) {
      StreamSupervisor.getActiveSlot(owner).assign(null,false);
      StreamSupervisor.getRetryTimer(owner).cancel();
    }
  }
}
