/*
 * Keeps name-value pairs in insertion order. Re-adding a name replaces its value but keeps its
 * first position.
 */
package com.soldanor.f.d;

import java.util.LinkedHashMap;
import java.util.Map;

/** The attributes of a sender, in the order they were added. */
public final class SenderAttributes {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void add(String name, String value) {
        values.put(name, value);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // The separator goes before every pair but the first; no pairs give an empty string.
            text.append(text.length() == 0 ? "" : ", ").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return text.toString();
    }
}
