package com.soldanor.jms_extender.session;

import javax.jms.JMSException;

/**
 * Starts delivering the messages of a subscription, now or as soon as it exists.
 */
class SubscribeTask implements Runnable {
  private final JmsSessionHandler handler;
  private final String subKey;

  SubscribeTask(JmsSessionHandler handler, String subKey) {
    this.handler = handler;
    this.subKey = subKey;
  }

  @Override
  public void run() {
    try {
      handler.startSubscription(subKey);
    } catch (JMSException e) {
      TaskErrors.report(handler, subKey, e);
    }
  }
}
