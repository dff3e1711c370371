package com.soldanor.config.loader;

import com.soldanor.init.Logger2;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.MetadataProviderException;

import java.io.File;
import java.util.HashMap;

/**
 * The metadata provider of an adapter set (or of a standalone data provider): either one the
 * server makes itself, or one named by the configuration, loaded when the LoadContext resolves
 * and started (init) by start().
 */
public class MetadataAdapterHolder implements LoadContext.Pending {

    private final ConfigLoader loader;

    private final String name;

    private final boolean setMetadata;

    private final AdapterDescriptor descriptor;

    private final File configDir;

    private final ClassLoaderFolder folder;

    private final ClassLoaderFolder otherFolder;

    private volatile MetadataProvider provider;

    private volatile boolean started;

    /** A provider the server makes and starts itself (a null one stands for none). */
    public MetadataAdapterHolder(ConfigLoader loader, MetadataProvider provider, String name,
            boolean setMetadata) {
        this.loader = loader;
        this.provider = provider;
        this.name = name;
        this.setMetadata = setMetadata;
        this.descriptor = null;
        this.configDir = null;
        this.folder = null;
        this.otherFolder = null;
        this.started = true;
    }

    /** A provider named by the configuration, loaded from its folders when the context resolves. */
    public MetadataAdapterHolder(ConfigLoader loader, AdapterDescriptor descriptor, File configDir,
            ClassLoaderFolder folder, ClassLoaderFolder otherFolder, LoadContext context) {
        this.loader = loader;
        this.name = descriptor.name;
        this.setMetadata = true;
        this.descriptor = descriptor;
        this.configDir = configDir;
        this.folder = folder;
        this.otherFolder = otherFolder;
        context.add(this);
    }

    public void resolve() throws LoadContextException {
        provider = AdapterClasses.make(descriptor.className, MetadataProvider.class, name, folder,
                otherFolder);
    }

    /** Starts (init) a configured provider once; the server's own were started when made. */
    public synchronized void start(Logger2 logger) throws MetadataProviderException {
        if (started || provider == null) {
            return;
        }
        logger.info(name + " " + descriptor.className);
        provider.init(new HashMap<String, String>(descriptor.params), configDir);
        started = true;
    }

    public ConfigLoader getLoader() {
        return loader;
    }

    public String getName() {
        return name;
    }

    public boolean isSetMetadata() {
        return setMetadata;
    }

    public String getClassName() {
        return descriptor != null ? descriptor.className
                : provider != null ? provider.getClass().getName() : null;
    }

    public MetadataProvider getProvider() {
        return provider;
    }

    public boolean isStarted() {
        return started;
    }
}
