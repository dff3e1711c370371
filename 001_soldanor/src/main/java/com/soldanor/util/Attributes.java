package com.soldanor.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Named values describing a listener, a peer or a request. */
public class Attributes {
    private final Map<String, String> values = new LinkedHashMap<>();

    public Attributes put(String name, String value) {
        values.put(name, value);
        return this;
    }

    public String get(String name) {
        return values.get(name);
    }

    public Map<String, String> asMap() {
        return Collections.unmodifiableMap(values);
    }

    /** The attributes as text, name=value pairs separated by commas (empty for null). */
    public static String format(Attributes attributes) {
        if (attributes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : attributes.values.entrySet()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
