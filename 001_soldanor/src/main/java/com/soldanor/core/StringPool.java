/*
 * Keeps one shared instance per string value, with a count of its holders. intern adds a holder
 * and returns the pooled instance, and release drops one, removing the entry at zero. Both hold
 * the pool's lock.
 */
package com.soldanor.core;

import java.util.HashMap;
import java.util.Map;

/** Shares equal strings among holders: one instance a value, dropped when its last holder releases it. */
public class StringPool {

    private final Map<String, Object[]> pool = new HashMap<>();

    public synchronized String intern(String s) {
        if (s == null) {
            return null;
        }
        Object[] entry = pool.get(s);
        if (entry == null) {
            entry = new Object[] { s, 0 };
            pool.put(s, entry);
        }
        // Interning "a" twice and releasing it once leaves the entry with a count of 1.
        entry[1] = (Integer) entry[1] + 1;
        return (String) entry[0];
    }

    public synchronized void release(String s) {
        if (s == null) {
            return;
        }
        Object[] entry = pool.get(s);
        if (entry != null) {
            int holders = (Integer) entry[1] - 1;
            if (holders <= 0) {
                pool.remove(s);
            } else {
                entry[1] = holders;
            }
        }
    }
}
