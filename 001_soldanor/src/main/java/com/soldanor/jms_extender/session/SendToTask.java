package com.soldanor.jms_extender.session;

import com.soldanor.jms_extender.JmsExtenderUtils;
import com.soldanor.jms_extender.descriptors.DestinationType;

import javax.jms.JMSException;

/**
 * Routes the delivery of a destination's messages: if this handler holds the matching
 * subscription, it starts delivering them; otherwise the handler the request comes from is
 * asked to deliver them, or, without one, the request waits until a subscription of this
 * handler gets active.
 */
class SendToTask implements Runnable {
  private final JmsSessionHandler handler;
  private final String destName;
  private final DestinationType destType;
  private final String subName;
  private final JmsSessionHandler sendFrom;

  SendToTask(JmsSessionHandler handler, String destName, DestinationType destType, String subName, JmsSessionHandler sendFrom) {
    this.handler = handler;
    this.destName = destName;
    this.destType = destType;
    this.subName = subName;
    this.sendFrom = sendFrom;
  }

  @Override
  public void run() {
    try {
      if (handler.isSubscribed(destName, destType, subName)) {
        handler.startSubscription(JmsExtenderUtils.buildDestinationKey(destType, subName));
      } else if (sendFrom != null && sendFrom != handler) {
        sendFrom.sendTo(destName, destType, subName, null);
      } else {
        handler.pendingTasks.add(this);
      }
    } catch (JMSException e) {
      TaskErrors.report(handler, destName, e);
    }
  }
}
