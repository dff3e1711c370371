package com.soldanor.config.loader;

import com.soldanor.init.Logger2;
import com.soldanor.interfaces.metadata.MetadataProviderException;
import com.soldanor.internal.InternalAdapters;

import java.io.File;

/**
 * The metadata provider of an adapter set while the internal adapters are on: once started, the
 * internal adapters are told of the set and its provider.
 */
public class NotifiedMetadataAdapterHolder extends MetadataAdapterHolder {

    public NotifiedMetadataAdapterHolder(ConfigLoader loader, AdapterDescriptor descriptor,
            File configDir, ClassLoaderFolder folder, ClassLoaderFolder otherFolder, LoadContext context) {
        super(loader, descriptor, configDir, folder, otherFolder, context);
    }

    @Override
    public synchronized void start(Logger2 logger) throws MetadataProviderException {
        boolean wasStarted = isStarted();
        super.start(logger);
        if (!wasStarted && getProvider() != null) {
            InternalAdapters.notifyStarted(getName(), getProvider());
        }
    }
}
