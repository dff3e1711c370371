/*
 * Adapts the server-info provider so that statistics held in a KextMonitorInternalBean are turned
 * into event values by the overridable fillEvent hook. fillValues is final: it routes each bean
 * through fillEvent, and the shared KextMonitorFactory cache decides whether the base fill then
 * runs as well.
 */
package com.soldanor.kext.monitor;

import com.soldanor.init.Counter;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.metrics.ItemStatistics;
import com.soldanor.dataprovider.ServerInfoProvider;

import java.util.HashMap;

/**
 * An extensible events collector that lets subclasses fill the event values of a
 * KextMonitorInternalBean.
 */
public abstract class KextExtensibleEventsCollector extends ServerInfoProvider
{

    public KextExtensibleEventsCollector(String symbol, ItemEventListener listener, Object context)
    {
        super(symbol, listener, context);
    }

    @Override
    protected final void fillValues(HashMap<String, String> values, ItemStatistics stats)
    {
        // The cache is read once, before the hook runs, so a cache change made inside fillEvent
        // does not affect this call.
        Counter[] mir = KextMonitorFactory.getCache();
        if (stats instanceof KextMonitorInternalBean)
        {
            this.fillEvent(values, (KextMonitorInternalBean) stats);
            if (mir != null)
            {
                return;
            }
        }

        // Only KextMonitorInternalBean instances are expected here
        assert false;
        super.fillValues(values, stats);
    }

    public void fillEvent(HashMap<String, String> values, KextMonitorInternalBean bean)
    {
        super.fillValues(values, bean);
    }
}
