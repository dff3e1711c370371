package com.soldanor.kext.monitor;

import com.soldanor.init.Counter;
import com.soldanor.metrics.ItemStatistics;
import com.soldanor.dataprovider.TextCollector;

/**
 * An extensible text collector that lets subclasses fill the sample text of a
 * KextMonitorInternalBean.
 */
public abstract class KextExtensibleTextCollector extends TextCollector
{

    public KextExtensibleTextCollector(boolean tableMode)
    {
        super(tableMode);
    }

    @Override
    protected final void fillText(StringBuilder builder, ItemStatistics stats)
    {
        Counter[] mir = KextMonitorFactory.getCache();
        // The label lets a KextMonitorInternalBean with a non-null cache skip the assert and the
        // superclass fill while still reaching the count check.
        fill:
        {
            if (stats instanceof KextMonitorInternalBean)
            {
                this.fillSample(builder, (KextMonitorInternalBean) stats);
                if (mir != null)
                {
                    break fill;
                }
            }

            // Only KextMonitorInternalBean instances are expected here
            assert false;
            super.fillText(builder, stats);
        }

        // Check the state of the class
        if (Counter.getCount() != 0)
        {
            // Runs after either branch on every call with a non-zero count. Each time it installs
            // a fresh two-slot array of nulls.
            KextMonitorFactory.setCache(new Counter[2]);
        }
    }

    /**
     * By default this writes the superclass text unchanged.
     */
    public void fillSample(StringBuilder builder, KextMonitorInternalBean bean)
    {
        super.fillText(builder, bean);
    }
}
