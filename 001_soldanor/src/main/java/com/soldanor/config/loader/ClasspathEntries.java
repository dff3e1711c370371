package com.soldanor.config.loader;

import com.soldanor.init.ConfigException;

import java.io.File;
import java.net.MalformedURLException;
import java.util.List;

/** Adds the class path of an adapter (folders and jars) to its class-loader folder. */
final class ClasspathEntries {

    private ClasspathEntries() {
    }

    /** Each entry is resolved against the configuration's folder; a missing entry is a ConfigException. */
    static void addTo(List<String> classpath, File root, ClassLoaderFolder folder)
            throws ConfigException, MalformedURLException {
        for (String entry : classpath) {
            File file = new File(entry);
            if (!file.isAbsolute()) {
                file = new File(root, entry);
            }
            if (!file.exists()) {
                throw new ConfigException(file.getPath());
            }
            folder.add(file);
        }
    }
}
