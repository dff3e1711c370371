package com.soldanor.data.sync;

/** Holds the shared state of a named gauge: writers update it and readers read it. */
public class SharedHolder<T> {
    private final String name;
    private final T value;

    public SharedHolder(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public T writer() {
        return value;
    }

    public T reader() {
        return value;
    }
}
