package com.soldanor.config.loader;

import com.soldanor.init.ConfigException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Where the loader reads the adapter sets from: the files, and in them the sets and their adapters. */
public interface AdapterConfProvider {

    /** Whether classes outside the server's class path may be loaded (from the remote root). */
    boolean isRemoteEnabled();

    /** The configuration files of the adapter sets. */
    List<File> getAdapterFiles(File root) throws ConfigException, IOException;

    /** The elements of a configuration document that describe adapter sets. */
    List<Element> getAdapterSetElements(Document document) throws ConfigException;

    /** The name of the set and its metadata provider's class, class path and parameters. */
    AdapterDescriptor getAdapterSetDescriptor(Element adapterSet) throws ConfigException;

    /** The data providers of the set. */
    Set<AdapterDescriptor> getDataAdapterDescriptors(Element adapterSet) throws ConfigException;
}
