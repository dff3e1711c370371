package com.soldanor.jms_extender.descriptors;

/**
 * Kind of a message a client sends: a JMS message of one of the four body types, or a request
 * on its session or subscriptions.
 */
public enum MessageKind {
  TEXT, OBJECT, MAP, BYTES,
  READ_NEXT, ACKNOWLEDGE, UNSUBSCRIBE, RECOVER, COMMIT, ROLLBACK,
  CREATE_TEMP_QUEUE, DELETE_TEMP_QUEUE, CREATE_TEMP_TOPIC, DELETE_TEMP_TOPIC
}
