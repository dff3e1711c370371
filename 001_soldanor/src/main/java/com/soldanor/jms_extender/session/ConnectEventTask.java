package com.soldanor.jms_extender.session;

import com.soldanor.jms_extender.connection.ExtenderException;

/**
 * The connection is back: the subscriptions are made again on a new session. A session that a
 * task opened meanwhile is replaced too, since it holds none of the subscriptions' consumers.
 */
class ConnectEventTask implements Runnable {
  private final JmsSessionHandler handler;

  ConnectEventTask(JmsSessionHandler handler) {
    this.handler = handler;
  }

  @Override
  public void run() {
    try {
      synchronized (handler) {
        handler.closeAndReset(ClosedEntityType.SESSION, ClosedEntityAction.KEEP);
        handler.resubscribeAll();
      }
    } catch (ExtenderException e) {
      // not raised by the connector
    }
  }
}
