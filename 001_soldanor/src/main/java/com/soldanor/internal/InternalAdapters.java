package com.soldanor.internal;

import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.interfaces.metadata.MetadataProvider;

/**
 * The internal adapters an extension installs: a standalone data provider (with its metadata
 * provider) that the loader adds to every adapter set, under the extension's name. Off until an
 * extension installs its factory.
 */
public final class InternalAdapters {

    /** What an extension installs. */
    public interface Factory {
        /** The name of the provider, in the loader and in every set. */
        String getName();

        MetadataProvider createMetadataProvider() throws Exception;

        DataProvider createDataProvider() throws Exception;

        /** Told of each adapter set once its metadata provider has started. */
        void adapterSetStarted(String setName, MetadataProvider provider);
    }

    private static volatile Factory factory;

    private InternalAdapters() {
    }

    public static void install(Factory installed) {
        factory = installed;
    }

    public static boolean isEnabled() {
        return factory != null;
    }

    public static String getName() {
        Factory f = factory;
        return f == null ? null : f.getName();
    }

    public static MetadataProvider createMetadataProvider() throws InternalAdapterException {
        Factory f = factory;
        try {
            return f.createMetadataProvider();
        } catch (Exception e) {
            throw new InternalAdapterException(f.getName(), e);
        }
    }

    public static DataProvider createDataProvider() throws InternalAdapterException {
        Factory f = factory;
        try {
            return f.createDataProvider();
        } catch (Exception e) {
            throw new InternalAdapterException(f.getName(), e);
        }
    }

    public static void notifyStarted(String setName, MetadataProvider provider) {
        Factory f = factory;
        if (f != null) {
            f.adapterSetStarted(setName, provider);
        }
    }
}
