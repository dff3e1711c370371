package com.soldanor.config.loader;

import com.soldanor.server.adapters.AdapterSet;
import com.soldanor.server.adapters.AdapterSetId;
import com.soldanor.server.adapters.DataAdapterId;
import com.soldanor.server.adapters.DataProviderEntry;

/** Builds an adapter set read from the configuration; its adapters resolve in the given context. */
public class AdapterSetBuilder {

    private final AdapterSet adapterSet;

    private final LoadContext context;

    private AdapterSetBuilder(AdapterSetId setId, LoadContext context, boolean crossWeb) {
        this.adapterSet = new AdapterSet(false);
        this.adapterSet.setMetadataAdapter(null, setId);
        this.adapterSet.setCrossWeb(crossWeb);
        this.context = context;
    }

    public static AdapterSetBuilder create(String name, LoadContext context, boolean crossWeb) {
        return new AdapterSetBuilder(AdapterSetId.of(name), context, crossWeb);
    }

    public AdapterSet getAdapterSet() {
        return adapterSet;
    }

    public AdapterSetId getSetId() {
        return adapterSet.getSetId();
    }

    /** The context the metadata provider resolves in (the same as the data providers': metadata first, as read). */
    public LoadContext getMetadataContext() {
        return context;
    }

    public LoadContext getDataContext() {
        return context;
    }

    public void setMetadataAdapter(MetadataAdapterHolder holder, AdapterSetId setId) {
        adapterSet.setMetadataAdapter(holder, setId);
    }

    public void addDataAdapter(DataAdapterHolder holder, DataAdapterId id) {
        adapterSet.addDataAdapter(holder, id);
    }

    public void addDataProvider(String name, DataProviderEntry entry) {
        adapterSet.addDataProvider(name, entry);
    }
}
