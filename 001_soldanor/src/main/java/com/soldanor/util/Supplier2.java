package com.soldanor.util;

/** Gives the object that a name stands for, or null if the name stands for none. */
public interface Supplier2<T> {
    T get(String name);
}
