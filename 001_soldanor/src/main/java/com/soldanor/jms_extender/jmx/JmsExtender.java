/*
 * Each attribute of this MBean is passed straight through from the JmsExtenderMonitor singleton,
 * with no caching and no conversion. The current values and their maxima are read in separate
 * calls, so two attributes read one after the other may reflect different moments. The metadata
 * adapter and adapter set name given to the constructor play no part in any attribute.
 */
package com.soldanor.jms_extender.jmx;

import com.soldanor.jms_extender.JmsExtenderMetadataAdapter;
import com.soldanor.kext.jmx.KextBaseMBean;

/**
 * The MBean of the adapter set of the JMS extender: its attributes are the extender's statistics, as the
 * {@link JmsExtenderMonitor} reads them.
 */
public class JmsExtender implements JmsExtenderMBean, KextBaseMBean {
    private final JmsExtenderMetadataAdapter metadataAdapter;
    private final String adapterSetName;
    /**
     * Taken from getInstance, so every instance of this MBean reports the same monitor's figures.
     */
    private final JmsExtenderMonitor monitor = JmsExtenderMonitor.getInstance();

    public JmsExtender(JmsExtenderMetadataAdapter metadataAdapter, String adapterSetName) {
        this.metadataAdapter = metadataAdapter;
        this.adapterSetName = adapterSetName;
    }

    /**
     * The counts are boxed types, so an attribute is null whenever the monitor returns null.
     */
    @Override
    public Long getCumulUpstreamMessages() {
        return monitor.getCumulUpstreamMessages();
    }

    @Override
    public Double getUpstreamMessageFrequency() {
        return monitor.getUpstreamMessageFrequency();
    }

    @Override
    public Double getMaxUpstreamMessageFrequency() {
        return monitor.getMaxUpstreamMessageFrequency();
    }

    @Override
    public Integer getConsumers() {
        return monitor.getConsumers();
    }

    @Override
    public Integer getMaxConsumers() {
        return monitor.getMaxConsumers();
    }

    @Override
    public Long getCumulDownstreamMessages() {
        return monitor.getCumulDownstreamMessages();
    }

    @Override
    public Double getDownstreamMessageFrequency() {
        return monitor.getDownstreamMessageFrequency();
    }

    @Override
    public Double getMaxDownstreamMessageFrequency() {
        return monitor.getMaxDownstreamMessageFrequency();
    }

    @Override
    public Integer getProducers() {
        return monitor.getProducers();
    }

    @Override
    public Integer getMaxProducers() {
        return monitor.getMaxProducers();
    }

    @Override
    public Integer getClientSessions() {
        return monitor.getClientSessions();
    }

    @Override
    public Integer getMaxClientSessions() {
        return monitor.getMaxClientSessions();
    }

    @Override
    public Integer getPooledBrokerConnections() {
        return monitor.getPooledBrokerConnections();
    }

    @Override
    public Integer getMaxPooledBrokerConnections() {
        return monitor.getMaxPooledBrokerConnections();
    }

    @Override
    public Integer getDedicatedBrokerConnections() {
        return monitor.getDedicatedBrokerConnections();
    }

    @Override
    public Integer getMaxDedicatedBrokerConnections() {
        return monitor.getMaxDedicatedBrokerConnections();
    }
}
