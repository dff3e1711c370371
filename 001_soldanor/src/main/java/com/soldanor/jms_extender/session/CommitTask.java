package com.soldanor.jms_extender.session;

import com.soldanor.jms_extender.JmsExtenderException;
import com.soldanor.jms_extender.connection.ExtenderException;

import javax.jms.JMSException;

/**
 * Commits the transacted session; if the commit fails the transaction is rolled back.
 */
class CommitTask implements Runnable {
  private final JmsSessionHandler handler;

  CommitTask(JmsSessionHandler handler) {
    this.handler = handler;
  }

  @Override
  public void run() {
    try {
      handler.commitSession();
    } catch (JMSException | JmsExtenderException e) {
      TaskErrors.report(handler, handler.getConnectionName(), e);
      try {
        handler.rollbackSession();
      } catch (JMSException | JmsExtenderException rollbackError) {
        TaskErrors.report(handler, handler.getConnectionName(), rollbackError);
      } catch (ExtenderException rollbackError) {
        // not raised by the connector
      }
    } catch (ExtenderException e) {
      // not raised by the connector
    }
  }
}
