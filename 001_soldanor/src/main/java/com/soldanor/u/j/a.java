package com.soldanor.u.j;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Every call forwards to the wrapped map without copying, so changes made through this wrapper or
 * the delegate show up in both.
 */
class a implements Map<String, String> {

    
    private final Map<String, String> X;

    /**
     * The delegate is not checked, so a null one makes every later call throw
     * NullPointerException.
     */
    public a(Map<String, String> delegate) {
        this.X = delegate;
    }

    @Override
    public int size() {
        return X.size();
    }

    @Override
    public boolean isEmpty() {
        return X.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return X.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return X.containsValue(value);
    }

    @Override
    public String get(Object key) {
        return X.get(key);
    }

    @Override
    public String put(String key, String value) {
        return X.put(key, value);
    }

    @Override
    public String remove(Object key) {
        return X.remove(key);
    }

    @Override
    public void putAll(Map<? extends String, ? extends String> m) {
        X.putAll(m);
    }

    @Override
    public void clear() {
        X.clear();
    }

    @Override
    public Set<String> keySet() {
        // The key, value and entry views are the delegate's own, so removing through them changes
        // the delegate.
        return X.keySet();
    }

    @Override
    public Collection<String> values() {
        return X.values();
    }

    @Override
    public Set<Entry<String, String>> entrySet() {
        return X.entrySet();
    }
}
