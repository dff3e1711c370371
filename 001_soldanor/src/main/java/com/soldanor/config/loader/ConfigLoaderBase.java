package com.soldanor.config.loader;

import com.soldanor.dispatch.context.ServerContext;
import com.soldanor.init.ConfigPaths;
import com.soldanor.init.Logger2;
import com.soldanor.internal.InternalAdapters;
import com.soldanor.loading.ClassLoaders;
import com.soldanor.registry.ConnectionContext;

import java.io.File;

/**
 * What the loader starts from: the contexts it loads for, the common class-loader folder (the
 * folder of the configuration) that the remote folders hang from, and the name of the internal
 * adapters' provider.
 */
public abstract class ConfigLoaderBase {

    protected final ConnectionContext connectionContext;

    protected final ServerContext serverContext;

    protected final ClassLoaderFolder baseFolder;

    /** The server's own data providers are marked built-in. */
    protected final boolean defaultDataAdapterFlag = true;

    /** The name of the internal adapters' standalone provider, and its name in every set. */
    protected final String extraProviderId;

    protected final String extraProviderName;

    protected ConfigLoaderBase(ConnectionContext connectionContext, ServerContext serverContext,
            Logger2 logger) {
        this.connectionContext = connectionContext;
        this.serverContext = serverContext;
        File base = ConfigPaths.getConfigurationDir();
        this.baseFolder = new ClassLoaderFolder(base.getPath(), ClassLoaders.getServerParent());
        ClassLoaders.setRemoteParent(baseFolder.getClassLoader());
        this.extraProviderId = InternalAdapters.getName();
        this.extraProviderName = extraProviderId;
    }
}
