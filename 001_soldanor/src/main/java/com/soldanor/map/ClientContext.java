package com.soldanor.map;

/**
 * The data adapter a table is fed by, named as in the session's adapter set.
 */
public final class ClientContext {

    public final String name;

    public ClientContext(String name) {
        this.name = name;
    }

    public static ClientContext of(String name) {
        return new ClientContext(name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClientContext && ((ClientContext) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
