package com.soldanor.kext.monitor;

import com.soldanor.metrics.ItemStatistics;

/**
 * Base class for custom monitoring beans.
 */
public abstract class KextMonitorInternalBean extends ItemStatistics
{

    /**
     * Sampling hook; delegates to the superclass by default.
     */
    @Override
    public void onSample()
    {
        // Delegates unchanged. An override that skips super drops ItemStatistics' own sampling.
        super.onSample();
    }
}
