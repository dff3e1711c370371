/*
 * Adds a subscription from the item descriptor's settings, passing the item handle so received
 * messages become updates of that item. On a JMS or extender failure, it drops a consumerless
 * entry under the destination key and then reports the error.
 */
package com.soldanor.jms_extender.session;

import com.soldanor.jms_extender.JmsExtenderException;
import com.soldanor.jms_extender.JmsExtenderUtils;
import com.soldanor.jms_extender.connection.ExtenderException;
import com.soldanor.jms_extender.descriptors.ItemDescriptor;

import javax.jms.JMSException;

/**
 * Subscribes an item to its destination.
 */
class UpdateItemTask implements Runnable {
  private final JmsSessionHandler handler;
  private final ItemDescriptor itemDescr;
  private final Object itemHandle;

  UpdateItemTask(JmsSessionHandler handler, ItemDescriptor itemDescr, Object itemHandle) {
    this.handler = handler;
    this.itemDescr = itemDescr;
    this.itemHandle = itemHandle;
  }

  @Override
  public void run() {
    ItemDescriptor d = this.itemDescr;
    try {
      handler.addSubscription(d.destinationType, d.destinationName, d.subscriptionName, d.selector, d.durable, d.noLocal, d.shared, itemHandle);
    } catch (JMSException | JmsExtenderException e) {
      // a subscription left without consumer would block the next attempt
      String subKey = JmsExtenderUtils.buildDestinationKey(d.destinationType, d.destinationName);
      Subscription subscr = handler.subscriptions.get(subKey);
      if (subscr != null && subscr.consumer == null) {
        // The two-argument remove deletes the entry only if it still maps to this same object, so
        // a subscription put there in the meantime is kept.
        handler.subscriptions.remove(subKey, subscr);
      }
      TaskErrors.report(handler, d.destinationName, e);
    } catch (ExtenderException e) {
      // not raised by the connector
    }
  }
}
