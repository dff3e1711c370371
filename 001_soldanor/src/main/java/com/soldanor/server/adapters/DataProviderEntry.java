/*
 * Holds the data adapter holder, the metadata adapter holder and the id, all fixed at
 * construction. AdapterSet shares the entry under a name of its own and starts it through
 * startDataProvider, which starts the metadata holder first.
 */
package com.soldanor.server.adapters;

import com.soldanor.config.loader.DataAdapterHolder;
import com.soldanor.config.loader.MetadataAdapterHolder;

/** A standalone data provider with its own metadata provider, which adapter sets can share. */
public class DataProviderEntry {

    private final DataAdapterHolder dataAdapter;

    private final MetadataAdapterHolder metadataAdapter;

    private final DataAdapterId id;

    public DataProviderEntry(DataAdapterHolder dataAdapter, MetadataAdapterHolder metadataAdapter,
            DataAdapterId id) {
        this.dataAdapter = dataAdapter;
        this.metadataAdapter = metadataAdapter;
        this.id = id;
    }

    public DataAdapterHolder getDataAdapter() {
        return dataAdapter;
    }

    public MetadataAdapterHolder getMetadataAdapter() {
        return metadataAdapter;
    }

    public DataAdapterId getId() {
        return id;
    }
}
