/*
 * Removes the producer entry keyed by destination type and name from the handler's shared map and
 * closes its MessageProducer; a close failure goes to the clients through TaskErrors.
 */
package com.soldanor.jms_extender.session;

import com.soldanor.jms_extender.JmsExtenderUtils;
import com.soldanor.jms_extender.descriptors.DestinationType;

import javax.jms.JMSException;

/**
 * Closes the producer of a destination the clients no longer send to.
 */
class RemoveDestinationTask implements Runnable {
  private final JmsSessionHandler handler;
  private final DestinationType destType;
  private final String destName;

  RemoveDestinationTask(JmsSessionHandler handler, DestinationType destType, String destName) {
    this.handler = handler;
    this.destType = destType;
    this.destName = destName;
  }

  @Override
  public void run() {
    Producer removed = handler.producers.remove(JmsExtenderUtils.buildDestinationKey(destType, destName));
    // Nothing to close when no entry existed or resetState already cleared its producer; the entry
    // is gone either way.
    if (removed == null || removed.producer == null) {
      return;
    }
    try {
      removed.producer.close();
    } catch (JMSException e) {
      TaskErrors.report(handler, destName, e);
    }
  }
}
