/*
 * Turns the adapter sets that an extension's helper finds into descriptors for the loader.
 * getAdapterSetElements gives each set's element. getAdapterSetDescriptor and
 * getDataAdapterDescriptors pass that element back to the helper to get its metadata provider and
 * its data providers. describe then builds one descriptor from each.
 */
package com.soldanor.config.loader;

import com.soldanor.init.ConfigException;
import com.soldanor.kext.providers.KextAdapterConfInfo;
import com.soldanor.kext.providers.KextProviderConfHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Reads the adapter sets through the helper an extension supplies (Globals.providerServices). */
public class HelperAdapterConfProvider implements AdapterConfProvider {

    private final KextProviderConfHelper helper;

    public HelperAdapterConfProvider(KextProviderConfHelper helper) {
        this.helper = helper;
    }

    public boolean isRemoteEnabled() {
        return helper.isRemoteEnabled();
    }

    public List<File> getAdapterFiles(File root) {
        return helper.getConfigurationFiles();
    }

    public List<Element> getAdapterSetElements(Document document) {
        List<Element> elements = new ArrayList<>();
        for (KextAdapterConfInfo set : helper.getAdapterSets(document)) {
            elements.add(set.getConfigElem());
        }
        return elements;
    }

    public AdapterDescriptor getAdapterSetDescriptor(Element adapterSet) throws ConfigException {
        KextAdapterConfInfo metadata = helper.getMetadataProvider(adapterSet);
        // A set for which the helper gives no metadata provider is refused, and the error names
        // the element's tag, since no id is read here.
        if (metadata == null) {
            throw new ConfigException(adapterSet.getTagName());
        }
        return describe(metadata);
    }

    public Set<AdapterDescriptor> getDataAdapterDescriptors(Element adapterSet) throws ConfigException {
        Set<AdapterDescriptor> descriptors = new LinkedHashSet<>();
        // The LinkedHashSet keeps the helper's order, and a descriptor equal to an earlier one is
        // kept only once.
        for (KextAdapterConfInfo provider : helper.getDataProviders(adapterSet)) {
            descriptors.add(describe(provider));
        }
        return descriptors;
    }

    private AdapterDescriptor describe(KextAdapterConfInfo adapter) throws ConfigException {
        if (adapter.getClassName() == null || adapter.getClassName().isEmpty()) {
            throw new ConfigException(adapter.getId());
        }
        // The classpath is always empty here, and the params come from the helper.
        return new AdapterDescriptor(adapter.getId(), adapter.getClassName(),
                Collections.<String>emptyList(), helper.getParams(adapter));
    }
}
