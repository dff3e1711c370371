/*
 * Wraps a MetadataProvider and passes each call, with the same arguments, to the wrapped provider,
 * returning its result and letting its exceptions through unchanged; subclasses can override
 * single methods and still reach the wrapped provider.
 */
package com.soldanor.proxy;

import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.MetadataProviderException;
import com.soldanor.interfaces.metadata.SchemaException;

import java.io.File;
import java.util.Map;

/** A metadata provider that forwards every call to the provider it wraps. */
public class MetadataProviderProxy implements MetadataProvider {

    /**
     * Fixed at construction; subclasses use it directly to reach the wrapped provider.
     */
    protected final MetadataProvider provider;

    protected MetadataProviderProxy(MetadataProvider provider) {
        this.provider = provider;
    }

    /**
     * Gives a plain pass-through; the constructor is protected, so other code outside the package
     * gets an instance here or by subclassing.
     */
    public static MetadataProviderProxy wrap(MetadataProvider provider) {
        return new MetadataProviderProxy(provider);
    }

    public MetadataProvider getProvider() {
        return provider;
    }

    public void init(Map params, File configDir) throws MetadataProviderException {
        provider.init(params, configDir);
    }

    public String[] getItems(String user, String sessionID, String group) throws ItemsException {
        return provider.getItems(user, sessionID, group);
    }

    public String[] getSchema(String user, String sessionID, String group, String schema)
            throws ItemsException, SchemaException {
        return provider.getSchema(user, sessionID, group, schema);
    }
}
