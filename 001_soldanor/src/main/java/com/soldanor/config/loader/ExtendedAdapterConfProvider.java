package com.soldanor.config.loader;

import com.soldanor.init.ConfigException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A configuration that also describes standalone data providers (each with its own metadata
 * provider), in files of their own, which adapter sets reference by name.
 */
public interface ExtendedAdapterConfProvider extends AdapterConfProvider {

    List<File> getProviderFiles(File root) throws ConfigException, IOException;

    List<Element> getProviderElements(Document document) throws ConfigException;

    /** The metadata provider of a standalone provider (its name is null: it takes the provider's). */
    AdapterDescriptor getProviderDescriptor(Element provider) throws ConfigException;

    AdapterDescriptor getProviderDataAdapterDescriptor(Element provider) throws ConfigException;

    /** The standalone providers an adapter set references, under the set's own names for them. */
    Set<AdapterDescriptor> getProviderReferences(Element adapterSet) throws ConfigException;

    String getReferencedProviderName(AdapterDescriptor reference) throws ConfigException;
}
