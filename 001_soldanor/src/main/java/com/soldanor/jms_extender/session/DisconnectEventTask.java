package com.soldanor.jms_extender.session;

import com.soldanor.jms_extender.connection.ExtenderException;

/**
 * The connection was lost: the session is closed; the subscriptions and the connection are kept
 * for when the connection is back.
 */
class DisconnectEventTask implements Runnable {
  private final JmsSessionHandler handler;

  DisconnectEventTask(JmsSessionHandler handler) {
    this.handler = handler;
  }

  @Override
  public void run() {
    try {
      handler.closeAndReset(ClosedEntityType.SESSION, ClosedEntityAction.KEEP);
    } catch (ExtenderException e) {
      // not raised by the connector
    }
  }
}
