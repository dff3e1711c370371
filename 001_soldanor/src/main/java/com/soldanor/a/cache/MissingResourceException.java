package com.soldanor.a.cache;

/** A resource that is found under another name (e.g. a folder asked for without its final '/'). */
public class MissingResourceException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String resourceName;

    public MissingResourceException(String resourceName) {
        super("resource moved to " + resourceName);
        this.resourceName = resourceName;
    }

    /** The name the resource is found under. */
    public String getResourceName() {
        return resourceName;
    }
}
