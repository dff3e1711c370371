package com.soldanor.registry;

/** Gets a singleton asked for from the registry. */
public interface Callback<Type> {
    void onResult(Type instance);
}
