package com.soldanor.jms_extender.session;

import com.soldanor.jms_extender.descriptors.DestinationType;

import javax.jms.Destination;
import javax.jms.MessageProducer;

/**
 * A producer of a destination, for the messages the clients send to it.
 */
public class Producer {
  DestinationType destinationType;
  String destinationName;
  Destination destination;
  MessageProducer producer;
  boolean deliveryDelaySupported;
}
