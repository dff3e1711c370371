package com.soldanor.config.loader;

import com.soldanor.init.Logger2;
import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.interfaces.data.DataProviderException;
import com.soldanor.server.adapters.DataAdapterId;

import java.io.File;
import java.util.HashMap;

/**
 * A data provider: either one the server makes and starts itself, or one named by the
 * configuration, loaded when the LoadContext resolves and started (init) by start().
 */
public class DataAdapterHolder implements LoadContext.Pending {

    private final ConfigLoader loader;

    private final String name;

    private final boolean builtIn;

    private final AdapterDescriptor descriptor;

    private final File configDir;

    private final ClassLoaderFolder folder;

    private final ClassLoaderFolder otherFolder;

    private volatile DataProvider provider;

    private volatile boolean started;

    /** A provider the server makes and starts itself. */
    public DataAdapterHolder(ConfigLoader loader, DataProvider provider, String name, boolean builtIn) {
        this.loader = loader;
        this.provider = provider;
        this.name = name;
        this.builtIn = builtIn;
        this.descriptor = null;
        this.configDir = null;
        this.folder = null;
        this.otherFolder = null;
        this.started = true;
    }

    /** A provider named by the configuration, loaded from its folders when the context resolves. */
    public DataAdapterHolder(ConfigLoader loader, AdapterDescriptor descriptor, DataAdapterId id,
            File configDir, ClassLoaderFolder folder, ClassLoaderFolder otherFolder, LoadContext context) {
        this.loader = loader;
        this.name = id.toString();
        this.builtIn = false;
        this.descriptor = descriptor;
        this.configDir = configDir;
        this.folder = folder;
        this.otherFolder = otherFolder;
        context.add(this);
    }

    public void resolve() throws LoadContextException {
        provider = AdapterClasses.make(descriptor.className, DataProvider.class, descriptor.name,
                folder, otherFolder);
    }

    /** Starts (init) a configured provider once; the server's own were started when made. */
    public synchronized void start(Logger2 logger) throws DataProviderException {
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

    public boolean isBuiltIn() {
        return builtIn;
    }

    public String getClassName() {
        return descriptor != null ? descriptor.className
                : provider != null ? provider.getClass().getName() : null;
    }

    public DataProvider getProvider() {
        return provider;
    }
}
