package com.soldanor.util.listener;

/** What a listener allows its HTTP responses: gzip compression, caching, local access only. */
public class ListenerConfig {
    private final String name;
    private final boolean compression;
    private final int maxAge;
    private final boolean localAccess;

    /**
     * @param compression whether responses may be gzip-coded.
     * @param maxAge the seconds that clients may cache a served file (0: no caching header).
     * @param localAccess whether the listener serves only local clients.
     */
    public ListenerConfig(String name, boolean compression, int maxAge, boolean localAccess) {
        this.name = name;
        this.compression = compression;
        this.maxAge = maxAge;
        this.localAccess = localAccess;
    }

    public String getName() {
        return name;
    }

    public boolean isCompression() {
        return compression;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public boolean isLocalAccess() {
        return localAccess;
    }
}
