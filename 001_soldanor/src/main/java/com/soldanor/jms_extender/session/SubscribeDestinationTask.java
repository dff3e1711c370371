package com.soldanor.jms_extender.session;

import com.soldanor.jms_extender.JmsExtenderException;
import com.soldanor.jms_extender.connection.ExtenderException;
import com.soldanor.jms_extender.descriptors.DestinationType;

import javax.jms.JMSException;

/**
 * Subscribes to a destination without an item: its messages go to the clients as outcomes. A
 * subscription name on a topic makes the subscription durable.
 */
class SubscribeDestinationTask implements Runnable {
  private final JmsSessionHandler handler;
  private final DestinationType destType;
  private final String destName;
  private final String subName;

  SubscribeDestinationTask(JmsSessionHandler handler, DestinationType destType, String destName, String subName) {
    this.handler = handler;
    this.destType = destType;
    this.destName = destName;
    this.subName = subName;
  }

  @Override
  public void run() {
    boolean durable = subName != null && destType == DestinationType.TOPIC;
    try {
      handler.addSubscription(destType, destName, subName, null, durable, false, false, null);
    } catch (JMSException | JmsExtenderException e) {
      TaskErrors.report(handler, destName, e);
    } catch (ExtenderException e) {
      // not raised by the connector
    }
  }
}
