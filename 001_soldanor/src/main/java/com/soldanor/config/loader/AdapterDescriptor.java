package com.soldanor.config.loader;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** What the configuration says of one adapter: its name, its class, its class path and parameters. */
public class AdapterDescriptor {

    public final String name;

    public final String className;

    /** Paths of folders and jars, relative to the folder of the configuration file. */
    public final List<String> classpath;

    public final Map<String, String> params;

    public AdapterDescriptor(String name, String className, List<String> classpath) {
        this(name, className, classpath, Collections.<String, String>emptyMap());
    }

    public AdapterDescriptor(String name, String className, List<String> classpath,
            Map<String, String> params) {
        this.name = name;
        this.className = className;
        this.classpath = classpath == null ? Collections.<String>emptyList() : classpath;
        this.params = params;
    }
}
