package com.soldanor.jms_extender.session;

import com.soldanor.jms_extender.JmsExtenderException;
import com.soldanor.jms_extender.connection.ExtenderException;

import javax.jms.JMSException;
import javax.jms.TemporaryQueue;

/**
 * Creates a temporary queue; the client learns its name as the outcome of its request.
 */
class CreateTemporaryQueueTask implements Runnable {
  private final JmsSessionHandler handler;
  private final String queueName;

  CreateTemporaryQueueTask(JmsSessionHandler handler, String queueName) {
    this.handler = handler;
    this.queueName = queueName;
  }

  @Override
  public void run() {
    try {
      TemporaryQueue queue = handler.createTemporaryQueue();
      OutcomeDispatcher disp = handler.getOutcomeDispatcher();
      if (disp != null) {
        disp.dispatchOutcome(queueName, queue.getQueueName());
      }
    } catch (JMSException | JmsExtenderException e) {
      TaskErrors.report(handler, queueName, e);
    } catch (ExtenderException e) {
      // not raised by the connector
    }
  }
}
