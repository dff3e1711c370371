package com.soldanor.jms_extender.session;

import com.soldanor.jms_extender.JmsExtenderException;
import com.soldanor.jms_extender.connection.ExtenderException;

import javax.jms.JMSException;
import javax.jms.TemporaryTopic;

/**
 * Creates a temporary topic; the client learns its name as the outcome of its request.
 */
class CreateTemporaryTopicTask implements Runnable {
  private final JmsSessionHandler handler;
  private final String topicName;

  CreateTemporaryTopicTask(JmsSessionHandler handler, String topicName) {
    this.handler = handler;
    this.topicName = topicName;
  }

  @Override
  public void run() {
    try {
      TemporaryTopic topic = handler.createTemporaryTopic();
      OutcomeDispatcher disp = handler.getOutcomeDispatcher();
      if (disp != null) {
        disp.dispatchOutcome(topicName, topic.getTopicName());
      }
    } catch (JMSException | JmsExtenderException e) {
      TaskErrors.report(handler, topicName, e);
    } catch (ExtenderException e) {
      // not raised by the connector
    }
  }
}
