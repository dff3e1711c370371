/*
 * Wraps a set name, with equality and hash taken from the name alone, so two instances built by of
 * from equal text match as map keys; toString returns the bare name.
 */
package com.soldanor.server.adapters;

/** The name of an adapter set, as a client asks for it. */
public final class AdapterSetId {

    private final String name;

    private AdapterSetId(String name) {
        this.name = name;
    }

    public static AdapterSetId of(String name) {
        return new AdapterSetId(name);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AdapterSetId && name.equals(((AdapterSetId) other).name);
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
