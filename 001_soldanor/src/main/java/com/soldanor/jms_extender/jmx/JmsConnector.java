/*
 * Exposes one data adapter to JMX: its name and version as given to the constructor, its
 * connection status, and its message totals, all read from the adapter each time an attribute is
 * read.
 */
package com.soldanor.jms_extender.jmx;

import com.soldanor.jms_extender.JmsExtenderDataAdapter;
import com.soldanor.jms_extender.e.ExtenderStatistics;
import com.soldanor.kext.jmx.KextBaseMBean;

/** The MBean of a data adapter of the JMS extender: its connection and its own statistics. */
public class JmsConnector implements JmsConnectorMBean, KextBaseMBean {
    private final JmsExtenderDataAdapter dataAdapter;
    private final String dataAdapterName;
    private final String adapterVersion;

    public JmsConnector(JmsExtenderDataAdapter dataAdapter, String dataAdapterName, String adapterVersion) {
        this.dataAdapter = dataAdapter;
        this.dataAdapterName = dataAdapterName;
        this.adapterVersion = adapterVersion;
    }

    @Override
    public String getDataAdapterName() {
        return dataAdapterName;
    }

    @Override
    public String getAdapterVersion() {
        return adapterVersion;
    }

    @Override
    public String getConnectionStatus() {
        // String.valueOf yields "null" when the adapter has no status.
        return String.valueOf(dataAdapter.getConnectionStatus());
    }

    @Override
    public Long getCumulUpstreamMessages() {
        ExtenderStatistics stats = dataAdapter.getStatistics();
        // Reports 0 while the adapter has no statistics, instead of failing the read.
        return stats == null ? 0L : stats.getTotalMessages();
    }

    @Override
    public Long getCumulDownstreamMessages() {
        ExtenderStatistics stats = dataAdapter.getStatistics();
        return stats == null ? 0L : stats.getTotalEvents();
    }
}
