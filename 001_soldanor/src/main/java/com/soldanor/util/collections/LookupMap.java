package com.soldanor.util.collections;

import java.util.HashMap;

/** A table of entries found by name. */
public class LookupMap {
    private final HashMap<String, Object> entries = new HashMap<>();

    protected void put(String name, Object entry) {
        entries.put(name, entry);
    }

    /** The entry of the name, or null. */
    public Object lookup(String name) {
        return entries.get(name);
    }

    /** The entry of the name; subclasses may give a fallback entry for an unknown name. */
    public Object get(String name) {
        return entries.get(name);
    }
}
