package com.soldanor.jms_extender.session;

import com.soldanor.jms_extender.JmsExtenderException;
import com.soldanor.jms_extender.connection.ExtenderException;

import javax.jms.JMSException;

/**
 * Recovers the session: unacknowledged messages are delivered again.
 */
class RecoverTask implements Runnable {
  private final JmsSessionHandler handler;

  RecoverTask(JmsSessionHandler handler) {
    this.handler = handler;
  }

  @Override
  public void run() {
    try {
      handler.recoverSession();
    } catch (JMSException | JmsExtenderException e) {
      TaskErrors.report(handler, handler.getConnectionName(), e);
    } catch (ExtenderException e) {
      // not raised by the connector
    }
  }
}
