package com.soldanor.kext.providers;

import com.soldanor.kext.KextLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Hands the loader the adapters of a configuration file by the file's layout, without element or
 * attribute names of its own: each element under the root is an adapter set, named by its element
 * name; within a set, the first element is the metadata provider and each further one a data
 * provider named by its element name; an adapter's text is its class name and its attributes are
 * its parameters.
 */
public class KextProviderConfHelper {

    private final File configuration;

    private final KextLogger logger;

    public KextProviderConfHelper(File configuration, KextLogger logger) {
        this.configuration = configuration;
        this.logger = logger;
    }

    /** Classes outside the server may be loaded (from the folder of the configuration). */
    public boolean isRemoteEnabled() {
        return true;
    }

    public List<File> getConfigurationFiles() {
        return Collections.singletonList(configuration);
    }

    /** The adapter sets of a document (the class name is the set's metadata provider's). */
    public List<KextAdapterConfInfo> getAdapterSets(Document document) {
        List<KextAdapterConfInfo> sets = new ArrayList<>();
        for (Element set : children(document.getDocumentElement())) {
            List<Element> adapters = children(set);
            String className = adapters.isEmpty() ? null : adapters.get(0).getTextContent().trim();
            sets.add(new KextAdapterConfInfo(set.getTagName(), className, set));
        }
        return sets;
    }

    /** The metadata provider of a set, under the set's name; null if the set has none. */
    public KextAdapterConfInfo getMetadataProvider(Element adapterSet) {
        List<Element> adapters = children(adapterSet);
        if (adapters.isEmpty()) {
            return null;
        }
        Element metadata = adapters.get(0);
        return new KextAdapterConfInfo(adapterSet.getTagName(), metadata.getTextContent().trim(), metadata);
    }

    public List<KextAdapterConfInfo> getDataProviders(Element adapterSet) {
        List<KextAdapterConfInfo> providers = new ArrayList<>();
        List<Element> adapters = children(adapterSet);
        for (Element provider : adapters.subList(Math.min(1, adapters.size()), adapters.size())) {
            providers.add(new KextAdapterConfInfo(provider.getTagName(),
                    provider.getTextContent().trim(), provider));
        }
        if (logger.isDebugEnabled()) {
            logger.debug(adapterSet.getTagName() + " " + providers.size());
        }
        return providers;
    }

    /** The parameters of an adapter: the attributes of its element. */
    public Map<String, String> getParams(KextAdapterConfInfo adapter) {
        Map<String, String> params = new LinkedHashMap<>();
        NamedNodeMap attributes = adapter.getConfigElem().getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            params.put(attribute.getName(), attribute.getValue());
        }
        return params;
    }

    private static List<Element> children(Element parent) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element) {
                found.add((Element) node);
            }
        }
        return found;
    }
}
