/*
 * Map of String keys to String values that hands every Map operation to a map supplied at
 * construction and adds no behaviour of its own. Reads, writes and the returned views all reach
 * that one map, so changes made through this object or directly on the wrapped map are seen by
 * both.
 */
package com.soldanor.u.j;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

class ForwardingMap implements Map<String, String> {

    
    /**
     * Stored as given by the constructor, without copying; no method replaces it.
     */
    private final Map<String, String> delegate;

    public ForwardingMap(Map<String, String> delegate) {
        this.delegate = delegate;
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return delegate.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return delegate.containsValue(value);
    }

    @Override
    public String get(Object key) {
        return delegate.get(key);
    }

    @Override
    public String put(String key, String value) {
        return delegate.put(key, value);
    }

    @Override
    public String remove(Object key) {
        return delegate.remove(key);
    }

    @Override
    public void putAll(Map<? extends String, ? extends String> m) {
        delegate.putAll(m);
    }

    @Override
    public void clear() {
        delegate.clear();
    }

    @Override
    public Set<String> keySet() {
        // The wrapped map's view is returned directly, so edits through it bypass this class's
        // methods.
        return delegate.keySet();
    }

    @Override
    public Collection<String> values() {
        return delegate.values();
    }

    @Override
    public Set<Entry<String, String>> entrySet() {
        return delegate.entrySet();
    }
}
