package com.soldanor.metrics;

/** Gives the key under which an object is counted. */
public abstract class KeyProvider<T> {
    public abstract String getKey(T object);
}
