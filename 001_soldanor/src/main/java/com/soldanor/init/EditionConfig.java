package com.soldanor.init;

import java.util.Map;
import java.util.TreeMap;

/** The edition configuration of the server: its entries, read by key prefix. */
public class EditionConfig {
    private final Map<String, String> entries;

    public EditionConfig(Map<String, String> entries) {
        this.entries = new TreeMap<>(entries);
    }

    /** The entries whose keys start with the given prefix (all of them for a null prefix). */
    public Map<String, String> getAsProperties(String prefix) {
        Map<String, String> result = new TreeMap<>();
        for (Map.Entry<String, String> e : entries.entrySet()) {
            if (prefix == null || e.getKey().startsWith(prefix)) {
                result.put(e.getKey(), e.getValue());
            }
        }
        return result;
    }
}
