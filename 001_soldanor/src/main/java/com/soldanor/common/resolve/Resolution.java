package com.soldanor.common.resolve;

/** The outcome of resolving a name: the name, and whether it resolved. */
public final class Resolution {
    public final String name;
    public final boolean resolved;

    public Resolution(String name, boolean resolved) {
        this.name = name;
        this.resolved = resolved;
    }
}
