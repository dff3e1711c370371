package com.soldanor.scheduling;

/**
 * The server-wide settings of the flow of the subscriptions: the windows (ms) a subscription's
 * flow may take, the bound of the pressure offset, the base time-out and the page size (0 for no
 * paging).
 */
public final class Globals {

    /** The flow settings; set at start-up from the configuration. */
    public static final class Settings {
        public volatile long baseTimeout;
        public volatile long defaultWindow = 1000;
        public volatile long minWindow = 100;
        public volatile long maxWindow = 10000;
        public volatile long maxBoundedWindow = 5000;
        public volatile long maxOffset = 1000000;
        public volatile long pageSize;
    }

    public static final Settings settings = new Settings();

    /** The time the flows are measured from. */
    public static long getBaseTime() {
        return System.currentTimeMillis();
    }

    public static long getPageSize() {
        return settings.pageSize;
    }
}
