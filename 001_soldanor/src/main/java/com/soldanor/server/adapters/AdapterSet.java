/*
 * Providers are collected through the set and add methods, resolved by name for sessions, then
 * started. Own data adapters and shared entries live in two name-keyed maps guarded by the
 * instance monitor, and lookups try the set's own map first. start copies the holders under the
 * lock and starts them with no lock held. Shared entries are not started by start;
 * startDataProvider starts them. Any start failure is logged under the provider's name and
 * rethrown wrapped.
 */
package com.soldanor.server.adapters;

import com.soldanor.config.loader.DataAdapterHolder;
import com.soldanor.config.loader.MetadataAdapterHolder;
import com.soldanor.init.Logger2;
import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.interfaces.data.DataProviderException;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.MetadataProviderException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An adapter set: the metadata provider that sessions of the set ask, and the data providers
 * (its own, and shared standalone ones) that its subscriptions go to, by name.
 */
public class AdapterSet {

    /**
     * Fixed at construction, so it is read without the lock.
     */
    private final boolean builtIn;

    /**
     * Volatile and kept outside the monitor, so it is read and written without locking.
     */
    private volatile boolean crossWeb;

    private MetadataAdapterHolder metadataAdapter;

    private AdapterSetId setId;

    /**
     * Keyed by the name part of the id only, in insertion order, which is also the order start
     * uses.
     */
    private final Map<String, DataAdapterHolder> dataAdapters = new LinkedHashMap<>();

    private final Map<String, DataProviderEntry> sharedProviders = new LinkedHashMap<>();

    public AdapterSet(boolean builtIn) {
        this.builtIn = builtIn;
    }

    public synchronized void setMetadataAdapter(MetadataAdapterHolder metadataAdapter, AdapterSetId setId) {
        this.metadataAdapter = metadataAdapter;
        this.setId = setId;
    }

    public synchronized AdapterSetId getSetId() {
        return setId;
    }

    public synchronized void addDataAdapter(DataAdapterHolder dataAdapter, DataAdapterId id) {
        // An adapter with the same name replaces the earlier one, even when the two ids name
        // different sets.
        dataAdapters.put(id.getName(), dataAdapter);
    }

    /** Adds a shared standalone data provider under a name of this set. */
    public synchronized void addDataProvider(String name, DataProviderEntry entry) {
        sharedProviders.put(name, entry);
    }

    public synchronized boolean hasDataAdapter(String name) {
        return dataAdapters.containsKey(name) || sharedProviders.containsKey(name);
    }

    public synchronized boolean isEmpty() {
        return dataAdapters.isEmpty() && sharedProviders.isEmpty();
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public boolean isCrossWeb() {
        return crossWeb;
    }

    public void setCrossWeb(boolean crossWeb) {
        this.crossWeb = crossWeb;
    }

    public synchronized MetadataAdapterHolder getMetadataAdapter() {
        return metadataAdapter;
    }

    public synchronized MetadataProvider getMetadataProvider() {
        return metadataAdapter == null ? null : metadataAdapter.getProvider();
    }

    /** The data provider a subscription of this set names, or null. */
    public synchronized DataProvider getDataProvider(String name) {
        // A name present in both maps resolves to the set's own adapter; the shared one is reached
        // only when the own map lacks the name.
        DataAdapterHolder holder = dataAdapters.get(name);
        if (holder == null) {
            DataProviderEntry entry = sharedProviders.get(name);
            holder = entry == null ? null : entry.getDataAdapter();
        }
        return holder == null ? null : holder.getProvider();
    }

    public synchronized List<String> getDataAdapterNames() {
        List<String> names = new ArrayList<>(dataAdapters.keySet());
        // Own names come first; a name present in both maps appears twice in the list.
        names.addAll(sharedProviders.keySet());
        return names;
    }

    /** Starts (init) the metadata provider, then the data providers of the set. */
    public void start(Logger2 logger) throws AdapterSetException, AdapterStartupException {
        MetadataAdapterHolder metadata;
        List<DataAdapterHolder> data;
        // The snapshot lets providers start without holding the monitor; adapters added afterwards
        // are not started by this call.
        synchronized (this) {
            metadata = metadataAdapter;
            data = new ArrayList<>(dataAdapters.values());
        }
        if (metadata != null) {
            startMetadata(metadata, String.valueOf(setId), logger);
        }
        // The first failing adapter throws, so the adapters after it stay unstarted.
        for (DataAdapterHolder holder : data) {
            startData(holder, logger);
        }
    }

    /** Starts a standalone data provider: its metadata provider, then the data provider. */
    public static void startDataProvider(DataProviderEntry entry, Logger2 logger)
            throws AdapterSetException, AdapterStartupException {
        // When the metadata provider fails, the data provider is not started.
        startMetadata(entry.getMetadataAdapter(), entry.getId().toString(), logger);
        startData(entry.getDataAdapter(), logger);
    }

    private static void startMetadata(MetadataAdapterHolder holder, String name, Logger2 logger)
            throws AdapterSetException {
        // RuntimeException is caught too, so an unchecked failure of the provider is logged and
        // surfaces as the checked wrapper naming it.
        try {
            holder.start(logger);
        } catch (MetadataProviderException | RuntimeException e) {
            logger.error(name, e);
            throw new AdapterSetException(name, e);
        }
    }

    private static void startData(DataAdapterHolder holder, Logger2 logger) throws AdapterStartupException {
        try {
            holder.start(logger);
        } catch (DataProviderException | RuntimeException e) {
            logger.error(holder.getName(), e);
            throw new AdapterStartupException(holder.getName(), e);
        }
    }
}
