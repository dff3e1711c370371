package com.soldanor.server;

import com.soldanor.kext.KextLogger;
import com.soldanor.kext.providers.KextProviderConfHelper;

import java.io.File;

/** Process-wide services the start sets before the server's parts are made. */
public final class Globals {

    /** Services of an extension that supplies the adapter configuration. */
    public interface ProviderServices {
        /** The helper that hands the loader the adapters of the configuration, or null for none. */
        KextProviderConfHelper getProviderConfHelper(File configuration, KextLogger logger);
    }

    /** When set, the loader reads the adapter sets through its helper instead of by element names. */
    public static volatile ProviderServices providerServices;

    private Globals() {
    }
}
