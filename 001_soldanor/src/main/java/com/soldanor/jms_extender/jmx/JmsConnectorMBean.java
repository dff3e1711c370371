package com.soldanor.jms_extender.jmx;

/** Management interface of a data adapter of the JMS extender (a JMS connector). */
public interface JmsConnectorMBean {
    String getDataAdapterName();

    String getAdapterVersion();

    /** The state of the adapter's JMS connection. */
    String getConnectionStatus();

    /** The messages received from the broker by this adapter. */
    Long getCumulUpstreamMessages();

    /** The events that this adapter sent to the server. */
    Long getCumulDownstreamMessages();
}
