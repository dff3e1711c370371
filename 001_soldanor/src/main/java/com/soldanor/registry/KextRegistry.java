package com.soldanor.registry;

import com.soldanor.kext.monitor.KextMonitorFactory;

/**
 * Where the server finds the extension (kext) installed in it, if any: the extension supplies the
 * factory of the collectors that the monitor uses in place of its own.
 */
public final class KextRegistry {

    /** What an installed extension gives the server. */
    public interface Extension {
        /** The factory of the extension's monitor collectors, or null to keep the server's own. */
        KextMonitorFactory getMonitorFactory();
    }

    /** The installed extension; null while none is installed. */
    public static volatile Extension kext;

    private KextRegistry() {
    }
}
