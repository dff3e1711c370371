/*
 * Publishes one shared ExtenderStatistics object as monitoring attributes. A single eagerly
 * created monitor owns the statistics object, and getRootStatistics() hands it out. Each getter
 * reads one current or peak value from it. On every sample tick the rates are refreshed before the
 * base class's own sampling runs.
 */
package com.soldanor.jms_extender.jmx;

import com.soldanor.jms_extender.e.ExtenderStatistics;
import com.soldanor.kext.monitor.KextMonitorInternalBean;

public class JmsExtenderMonitor extends KextMonitorInternalBean implements JmsExtenderMBean {

    /**
     * This is created during class initialisation, and the private constructor means it is the
     * only instance the shown code makes, so every caller shares one statistics object.
     */
    private static JmsExtenderMonitor instance = new JmsExtenderMonitor();
    
    public static JmsExtenderMonitor getInstance() {
        return instance;
    }
    
    private JmsExtenderMonitor() {
    }
    
    /**
     * This is initialised as part of construction, so it is already set by the time the static
     * instance above is assigned, even though it appears later in the file.
     */
    private ExtenderStatistics rootStatistics = new ExtenderStatistics();
    
    public ExtenderStatistics getRootStatistics() {
        return rootStatistics;
    }

    @Override
    public void onSample() {
        // Rates are recomputed before delegating to the base class, so the rate getters return
        // values from this sample once the call returns.
        rootStatistics.updateRates();
        super.onSample();
    }

    
    @Override
    public Long getCumulUpstreamMessages() {
        return rootStatistics.getTotalMessages();
    }
    
    @Override
    public Double getUpstreamMessageFrequency() {
        return rootStatistics.getMessageRate();
    }
    
    @Override
    public Double getMaxUpstreamMessageFrequency() {
        return rootStatistics.getPeakMessageRate();
    }
    
    /**
     * Getters come in current/peak pairs whose attribute names differ from the statistic they
     * read; for example, consumers return pending requests and producers return active sessions.
     */
    @Override
    public Integer getConsumers() {
        return rootStatistics.getPendingRequests();
    }
    
    @Override
    public Integer getMaxConsumers() {
        return rootStatistics.getPeakPendingRequests();
    }
    
    @Override
    public Long getCumulDownstreamMessages() {
        return rootStatistics.getTotalEvents();
    }
    
    @Override
    public Double getDownstreamMessageFrequency() {
        return rootStatistics.getEventRate();
    }
    
    @Override
    public Double getMaxDownstreamMessageFrequency() {
        return rootStatistics.getPeakEventRate();
    }
    
    @Override
    public Integer getProducers() {
        return rootStatistics.getActiveSessions();
    }
    
    @Override
    public Integer getMaxProducers() {
        return rootStatistics.getPeakActiveSessions();
    }
    
    @Override
    public Integer getClientSessions() {
        return rootStatistics.getActiveConsumers();
    }
    
    @Override
    public Integer getMaxClientSessions() {
        return rootStatistics.getPeakActiveConsumers();
    }
    
    @Override
    public Integer getPooledBrokerConnections() {
        return rootStatistics.getActiveQueues();
    }
    
    @Override
    public Integer getMaxPooledBrokerConnections() {
        return rootStatistics.getPeakActiveQueues();
    }
    
    @Override
    public Integer getDedicatedBrokerConnections() {
        return rootStatistics.getActiveTopics();
    }
    
    @Override
    public Integer getMaxDedicatedBrokerConnections() {
        return rootStatistics.getPeakActiveTopics();
    }
    
    /**
     * Returns the active-destination count, with its peak in the method below.
     */
    public Integer getBrokerConnections() {
        return rootStatistics.getActiveDestinations();
    }
    
    public Integer getMaxBrokerConnections() {
        return rootStatistics.getPeakActiveDestinations();
    }

    public static int count = 0;
    
    
}
