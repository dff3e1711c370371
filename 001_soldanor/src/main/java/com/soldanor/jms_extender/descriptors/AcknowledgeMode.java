package com.soldanor.jms_extender.descriptors;

/**
 * Acknowledge mode of the JMS sessions of a connection.
 */
public enum AcknowledgeMode {
  PRE_ACK, AUTO_ACK, CLIENT_ACK, DUPS_OK, INDIVIDUAL_ACK, TRANSACTED
}
