package com.soldanor.metrics;

/**
 * A sampled MBean that can be enabled for monitoring: while it is not, its samples are not meant
 * to be taken.
 */
public abstract class AbstractMonitoringMBean extends SampledMBean {
    private volatile boolean monitoringEnabled;

    public boolean isMonitoringEnabled() {
        return monitoringEnabled;
    }

    public void setMonitoringEnabled(boolean enabled) {
        monitoringEnabled = enabled;
    }
}
