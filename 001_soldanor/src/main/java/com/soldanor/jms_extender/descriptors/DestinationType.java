package com.soldanor.jms_extender.descriptors;

/**
 * Kind of a destination an item or a message refers to: a JMS topic or queue, or one of the
 * extender's own feeds of the outcomes and the exceptions of client operations.
 */
public enum DestinationType {
  TOPIC, QUEUE, OUTCOMES, EXCEPTIONS
}
