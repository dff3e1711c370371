package com.soldanor.core;

/** Turns a name into the value it stands for (e.g. a host name into its address). */
public interface Resolver<T, E extends Exception> {
    T resolve(String name) throws E;
}
