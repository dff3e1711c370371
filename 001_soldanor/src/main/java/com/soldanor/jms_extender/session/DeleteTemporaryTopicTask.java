/*
 * Deletes the temporary topic of the given name through the handler; a JMSException is logged and
 * sent to the clients as an error for that name by TaskErrors.
 */
package com.soldanor.jms_extender.session;

import javax.jms.JMSException;

/**
 * Deletes a temporary topic.
 */
class DeleteTemporaryTopicTask implements Runnable {
  private final JmsSessionHandler handler;
  private final String topicName;

  DeleteTemporaryTopicTask(JmsSessionHandler handler, String topicName) {
    this.handler = handler;
    this.topicName = topicName;
  }

  @Override
  public void run() {
    try {
      handler.deleteTemporaryTopic(topicName);
    } catch (JMSException e) {
      TaskErrors.report(handler, topicName, e);
    }
  }
}
