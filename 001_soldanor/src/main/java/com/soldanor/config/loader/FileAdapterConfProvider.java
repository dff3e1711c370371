package com.soldanor.config.loader;

import com.soldanor.init.ConfigException;
import com.soldanor.init.ConfigPaths;
import com.soldanor.init.Logger2;
import com.soldanor.registry.ConnectionContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the adapter sets from the configuration file by the names of its elements and
 * attributes. Those names were hidden strings that the first commit does not hold: an absent
 * name is "", so no element of a file is found under them and no set is read this way (the
 * start hands the loader its sets through Globals.providerServices instead).
 */
public class FileAdapterConfProvider implements AdapterConfProvider {

    // the element and attribute names (hidden in the first commit)
    private static final String ADAPTER_SET = "";
    private static final String METADATA_PROVIDER = "";
    private static final String DATA_PROVIDER = "";
    private static final String CLASS_PATH = "";
    private static final String PARAM = "";
    private static final String ID = "";
    private static final String CLASS = "";
    private static final String CROSS_WEB = "";

    private final ConnectionContext connectionContext;

    private final Logger2 logger;

    public FileAdapterConfProvider(ConnectionContext connectionContext, Logger2 logger) {
        this.connectionContext = connectionContext;
        this.logger = logger;
    }

    public boolean isRemoteEnabled() {
        return true;
    }

    /** The configuration file the server was started with. */
    public List<File> getAdapterFiles(File root) {
        return Collections.singletonList(ConfigPaths.getConfiguration());
    }

    public List<Element> getAdapterSetElements(Document document) {
        return children(document.getDocumentElement(), ADAPTER_SET);
    }

    public AdapterDescriptor getAdapterSetDescriptor(Element adapterSet) throws ConfigException {
        List<Element> metadata = children(adapterSet, METADATA_PROVIDER);
        if (metadata.size() != 1) {
            throw new ConfigException(adapterSet.getAttribute(ID));
        }
        return describe(adapterSet.getAttribute(ID), metadata.get(0));
    }

    public Set<AdapterDescriptor> getDataAdapterDescriptors(Element adapterSet) throws ConfigException {
        Set<AdapterDescriptor> descriptors = new LinkedHashSet<>();
        for (Element provider : children(adapterSet, DATA_PROVIDER)) {
            descriptors.add(describe(provider.getAttribute(ID), provider));
        }
        return descriptors;
    }

    public static boolean isCrossWeb(Element adapterSet) {
        return Boolean.parseBoolean(adapterSet.getAttribute(CROSS_WEB).trim());
    }

    private static AdapterDescriptor describe(String name, Element adapter) throws ConfigException {
        String className = adapter.getAttribute(CLASS).trim();
        if (name.isEmpty() || className.isEmpty()) {
            throw new ConfigException(name);
        }
        List<String> classpath = new ArrayList<>();
        for (Element entry : children(adapter, CLASS_PATH)) {
            classpath.add(entry.getTextContent().trim());
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (Element param : children(adapter, PARAM)) {
            params.put(param.getAttribute(ID), param.getTextContent().trim());
        }
        return new AdapterDescriptor(name, className, classpath, params);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
                found.add((Element) node);
            }
        }
        return found;
    }
}
