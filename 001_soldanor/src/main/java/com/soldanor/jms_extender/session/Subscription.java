/*
 * Holds one consumer's settings and live JMS objects; a null item handle makes its messages go out
 * as outcomes rather than item updates.
 */
package com.soldanor.jms_extender.session;

import com.soldanor.jms_extender.descriptors.DestinationType;

import javax.jms.Destination;
import javax.jms.MessageConsumer;

/**
 * A consumer of a destination on behalf of an item.
 */
public class Subscription {
  DestinationType destinationType;
  String destinationName;
  String subscriptionName;
  String selector;
  boolean durable;
  boolean noLocal;
  boolean shared;
  Object itemHandle;
  Destination destination;
  MessageConsumer consumer;
  /**
   * Volatile, so a change is seen by other threads.
   */
  volatile boolean closed;
  volatile boolean unsubscribeOnClose;
}
