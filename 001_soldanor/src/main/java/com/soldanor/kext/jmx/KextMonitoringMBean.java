package com.soldanor.kext.jmx;

import com.soldanor.metrics.AbstractMonitoringMBean;

/**
 * Extension point for mbeans that support monitoring.
 */
public abstract class KextMonitoringMBean extends AbstractMonitoringMBean implements KextBaseMBean
{

    /**
     * True if the mbean has been enabled for monitoring, false otherwise.
     */
    @Override
    public boolean isMonitoringEnabled()
    {
        // Only delegates, so the result comes entirely from AbstractMonitoringMBean.
        return super.isMonitoringEnabled();
    }

    /**
     * Extension point to collect data.
     */
    @Override
    public abstract void takeSample();
}
