package com.soldanor.kext.monitor;

import com.soldanor.init.Counter;
import com.soldanor.interfaces.data.ItemEventListener;

/**
 * Factory to plug customizable collectors into the monitor. The superclass provides
 * null-implementations for the collector methods, so subclasses may override only those methods
 * that they need to change.
 */
public abstract class KextMonitorFactory
{

    /**
     * Shared by every collector. The collectors only test it against null, and only the text
     * collector replaces it.
     */
    private static Counter[] cache;

    /**
     * Runs at class load while the field is still null, so it always installs a one-slot array.
     */
    static
    {
        if (KextMonitorFactory.getCache() == null)
        {
            KextMonitorFactory.setCache(new Counter[1]);
        }
    }

    /**
     * Creates a KextMonitorInternalBean.
     * 
     * @return the new KextMonitorInternalBean.
     */
    public abstract KextMonitorInternalBean createMonitorInternalBean();

    /**
     * Creates a new events collector; returns null by default.
     */
    public KextExtensibleEventsCollector createEventsCollector(String symbol, ItemEventListener listener, Object context)
    {
        // Null means no custom events collector is supplied.
        return (KextExtensibleEventsCollector) null;
    }

    /**
     * Creates a new text collector; returns null by default.
     */
    public KextExtensibleTextCollector createTextCollector(boolean tableMode)
    {
        return (KextExtensibleTextCollector) null;
    }

    /**
     * Creates a new tab collector; returns null by default.
     */
    public KextExtensibleTabCollector createTabCollector(boolean headerOn)
    {
        return (KextExtensibleTabCollector) null;
    }

    /**
     * A null cache makes every collector also run its superclass fill after its own hook.
     */
    public static void setCache(Counter[] cache)
    {
        KextMonitorFactory.cache = cache;
    }

    public static Counter[] getCache()
    {
        return KextMonitorFactory.cache;
    }
}
