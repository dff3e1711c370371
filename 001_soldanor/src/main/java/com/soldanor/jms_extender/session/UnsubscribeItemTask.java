/*
 * Removes the subscription matching the item descriptor's destination type and name through the
 * handler. JMS and extender failures are logged and sent to the clients under the destination
 * name, while an ExtenderException is ignored.
 */
package com.soldanor.jms_extender.session;

import com.soldanor.jms_extender.JmsExtenderException;
import com.soldanor.jms_extender.connection.ExtenderException;
import com.soldanor.jms_extender.descriptors.ItemDescriptor;

import javax.jms.JMSException;

/**
 * Removes the subscription of an item.
 */
class UnsubscribeItemTask implements Runnable {
  private final JmsSessionHandler handler;
  private final ItemDescriptor itemDescr;

  UnsubscribeItemTask(JmsSessionHandler handler, ItemDescriptor itemDescr) {
    this.handler = handler;
    this.itemDescr = itemDescr;
  }

  @Override
  public void run() {
    try {
      handler.removeSubscription(itemDescr.destinationType, itemDescr.destinationName);
    } catch (JMSException | JmsExtenderException e) {
      TaskErrors.report(handler, itemDescr.destinationName, e);
    } catch (ExtenderException e) {
      // not raised by the connector
    }
  }
}
