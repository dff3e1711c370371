package com.soldanor.dispatch.context;

import com.soldanor.config.loader.AdapterLoadException;
import com.soldanor.config.loader.ConfigLoader;
import com.soldanor.init.ConfigException;
import com.soldanor.init.ConfigPaths;
import com.soldanor.init.Logger2;
import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.interfaces.data.DataProviderException;
import com.soldanor.interfaces.data.SmartDataProvider;
import com.soldanor.interfaces.metadata.MetadataProviderException;
import com.soldanor.kext.providers.KextProviderConfHelper;
import com.soldanor.map.ProviderRegistry;
import com.soldanor.registry.ConnectionContext;
import com.soldanor.server.Globals;
import com.soldanor.server.adapters.AdapterSet;
import com.soldanor.server.adapters.AdapterSetException;
import com.soldanor.server.adapters.AdapterStartupException;

import com.soldanor.jms_extender.JmsExtenderDataAdapter;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * The running server's adapter sets, as the loader left them: sessions find their set by the
 * name the client gives, then its metadata provider; the tables of their subscriptions find the
 * data providers by name in the ProviderRegistry, where the load registers them.
 */
public class ServerContext {

    private static volatile ServerContext current;

    private volatile Map<String, AdapterSet> adapterSets = Collections.emptyMap();

    /**
     * Loads and starts the adapter sets of the configuration file and keeps them as the current
     * context. The sets are read through the provider helper (Globals.providerServices, set here
     * when the start has not set one), since the element names of the file reading are hidden.
     */
    public static ServerContext loadAdapters(ConnectionContext connectionContext, File configuration,
            Logger2 logger) throws AdapterLoadException, MetadataProviderException, DataProviderException,
            ConfigException, IOException, AdapterSetException, AdapterStartupException {
        ConfigPaths.setConfiguration(configuration);
        if (Globals.providerServices == null) {
            Globals.providerServices = KextProviderConfHelper::new;
        }
        ServerContext context = new ServerContext();
        ConfigLoader loader = new ConfigLoader(connectionContext, context, logger);
        loader.loadConfiguration();
        context.adapterSets = Collections.unmodifiableMap(loader.getMetadataAdapters());
        for (Map.Entry<String, AdapterSet> set : context.adapterSets.entrySet()) {
            logger.info(set.getKey() + " " + set.getValue().getMetadataAdapter().getClassName() + " "
                    + set.getValue().getDataAdapterNames());
            for (String name : set.getValue().getDataAdapterNames()) {
                DataProvider provider = set.getValue().getDataProvider(name);
                if (provider instanceof SmartDataProvider) {
                    ProviderRegistry.getInstance().register(name, (SmartDataProvider) provider);
                }
            }
        }
        current = context;
        return context;
    }

    /** Stops the data providers that have a stop (their interface has none): the JMS extender. */
    public void stopAdapters() {
        for (AdapterSet set : adapterSets.values()) {
            for (String name : set.getDataAdapterNames()) {
                if (set.getDataProvider(name) instanceof JmsExtenderDataAdapter) {
                    ((JmsExtenderDataAdapter) set.getDataProvider(name)).stop();
                }
            }
        }
    }

    public static ServerContext getCurrent() {
        return current;
    }

    public AdapterSet getAdapterSet(String name) {
        return adapterSets.get(name);
    }

    public Map<String, AdapterSet> getAdapterSets() {
        return adapterSets;
    }
}
