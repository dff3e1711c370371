/*
 * Loads a properties file into a string map, hands the map to the edition configuration, and keeps
 * the file's absolute path.
 */
package com.soldanor.init;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** An edition configuration read from a properties file. */
public class FileEditionConfig extends EditionConfig {
    private final String filePath;

    private FileEditionConfig(String filePath, Map<String, String> entries) {
        super(entries);
        this.filePath = filePath;
    }

    /**
     * An unreadable or missing file throws IOException and nothing is built.
     */
    public static FileEditionConfig load(File file) throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        Map<String, String> entries = new HashMap<>();
        // stringPropertyNames() yields only the entries whose key and value are both strings.
        for (String key : props.stringPropertyNames()) {
            entries.put(key, props.getProperty(key));
        }
        // The absolute path is resolved against the working directory at load time.
        return new FileEditionConfig(file.getAbsolutePath(), entries);
    }

    public String getFilePath() {
        return filePath;
    }
}
