package com.soldanor.jms_extender.session;

import com.soldanor.jms_extender.connection.ExtenderException;

/**
 * Brings the subscriptions back on a new session if the session was lost.
 */
class SyncTask implements Runnable {
  private final JmsSessionHandler handler;

  SyncTask(JmsSessionHandler handler) {
    this.handler = handler;
  }

  @Override
  public void run() {
    try {
      handler.resubscribeAll();
    } catch (ExtenderException e) {
      // not raised by the connector
    }
  }
}
