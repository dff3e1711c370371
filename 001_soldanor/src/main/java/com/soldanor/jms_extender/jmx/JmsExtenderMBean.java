/*
 * Declares the read-only attributes of the statistics MBean. It has cumulative counts, frequencies
 * and peak frequencies upstream and downstream. It also pairs a current value with its maximum for
 * consumers, producers, client sessions, and pooled and dedicated broker connections.
 */
package com.soldanor.jms_extender.jmx;

/**
 * Management interface of the JMS extender's statistics.
 */
public interface JmsExtenderMBean {

    Long getCumulUpstreamMessages();

    Double getUpstreamMessageFrequency();

    Double getMaxUpstreamMessageFrequency();

    Integer getConsumers();

    Integer getMaxConsumers();

    Long getCumulDownstreamMessages();

    Double getDownstreamMessageFrequency();

    Double getMaxDownstreamMessageFrequency();

    Integer getProducers();

    Integer getMaxProducers();

    Integer getClientSessions();

    Integer getMaxClientSessions();

    Integer getPooledBrokerConnections();

    Integer getMaxPooledBrokerConnections();

    Integer getDedicatedBrokerConnections();

    Integer getMaxDedicatedBrokerConnections();
}
