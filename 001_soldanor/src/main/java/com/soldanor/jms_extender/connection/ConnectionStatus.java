package com.soldanor.jms_extender.connection;

/**
 * State of a connection to the JMS broker.
 */
public enum ConnectionStatus {
    CONNECTED, DISCONNECTED
}
