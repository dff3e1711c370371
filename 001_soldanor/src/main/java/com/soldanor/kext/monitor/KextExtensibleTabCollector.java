/*
 * Adapts the tab collector so that rows for a KextMonitorInternalBean are written by the
 * overridable fillSample hook, and getSep supplies a comma as the separator. fillRow is final and
 * checks the shared KextMonitorFactory cache after the hook has run.
 */
package com.soldanor.kext.monitor;

import com.soldanor.init.Counter;
import com.soldanor.metrics.ItemStatistics;
import com.soldanor.dataprovider.TabCollector;

/**
 * An extensible tab collector that lets subclasses fill the sample rows of a
 * KextMonitorInternalBean.
 */
public abstract class KextExtensibleTabCollector extends TabCollector
{

    public KextExtensibleTabCollector(boolean headerOn)
    {
        super(headerOn);
    }

    public String getSep()
    {
        return ",";
    }

    @Override
    public void fillHeader(StringBuilder builder)
    {
        super.fillHeader(builder);
    }

    @Override
    protected final void fillRow(StringBuilder builder, ItemStatistics stats)
    {
        Counter[] mir = KextMonitorFactory.getCache();
        if (stats instanceof KextMonitorInternalBean)
        {
            this.fillSample(builder, (KextMonitorInternalBean) stats);
            if (mir != null)
            {
                return;
            }

            // This line is reached only for a bean when the cache is null. It increments the
            // shared Counter count before the base row is also written.
            Counter.setCount(Counter.getCount() + 1);
        }

        // Only KextMonitorInternalBean instances are expected here
        assert false;
        super.fillRow(builder, stats);
    }

    public void fillSample(StringBuilder builder, KextMonitorInternalBean bean)
    {
        super.fillRow(builder, bean);
    }
}
