package com.soldanor.registry;

/**
 * The context in which the registry's singletons are made: a singleton belongs to the context it
 * was made in, and can be asked for only from that context.
 */
public class ConnectionContext {
    private final String name;

    public ConnectionContext(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
