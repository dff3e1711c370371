package com.soldanor.config.loader;

import com.soldanor.init.Logger2;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named class loader over a list of folders and jars, hanging from a parent loader or from
 * the loader of a parent folder: each adapter is loaded from its own folder.
 */
public class ClassLoaderFolder {

    private final String name;

    private final Loader loader;

    private final List<URL> entries = new CopyOnWriteArrayList<>();

    public ClassLoaderFolder(String name, ClassLoader parent) {
        this.name = name;
        this.loader = new Loader(parent);
    }

    public ClassLoaderFolder(String name, ClassLoaderFolder parent) {
        this(name, parent.getClassLoader());
    }

    public ClassLoader getClassLoader() {
        return loader;
    }

    /** Adds the folder and the jars lying in it. */
    public void setRoot(File root) throws MalformedURLException {
        add(root);
        File[] jars = root.listFiles(new FileFilter() {
            public boolean accept(File f) {
                return f.isFile() && f.getName().endsWith(".jar");
            }
        });
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                add(jar);
            }
        }
    }

    /** Adds a folder or a jar. */
    public void add(File file) throws MalformedURLException {
        URL url = file.getAbsoluteFile().toURI().toURL();
        if (!entries.contains(url)) {
            entries.add(url);
            loader.addURL(url);
        }
    }

    public boolean isUsed() {
        return !entries.isEmpty();
    }

    public String describe() {
        return name + " " + entries;
    }

    public void dump(Logger2 logger, String prefix) {
        for (URL url : entries) {
            logger.info(prefix + url);
        }
    }

    public Class<?> loadClass(String className) throws ClassNotFoundException {
        return Class.forName(className, true, loader);
    }

    private static final class Loader extends URLClassLoader {
        Loader(ClassLoader parent) {
            super(new URL[0], parent);
        }

        @Override
        protected void addURL(URL url) {
            super.addURL(url);
        }
    }
}
