package com.soldanor.init;

/**
 * A named part of the server whose extra checks and helper threads can be switched on by a
 * setting (read under its key, or else under its second key; off by default).
 */
public final class Namespace {
    private final String name;
    private final boolean enabled;

    private Namespace(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public static Namespace create(String name, String key, String otherKey) {
        return new Namespace(name == null ? "" : name, Strings.getBoolean(key, otherKey, false));
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
