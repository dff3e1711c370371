package com.soldanor.session.headers;

/**
 * Holds an immutable label/tag pair that writers put before and after a buffer. It also holds a
 * static, replaceable cachedValues array shared across the class, which HeaderWriter.writeInfo
 * reads to decide whether to stop early.
 */
public class SessionHeader {

    public final String label;
    public final String tag;

    private static String[] cachedValues;

    static {
        if (getCachedValues() != null) {
            setCachedValues(new String[1]);
        }
    }

    /**
     * Replaces the shared array for every caller; the array itself is stored, not copied.
     */
    public static void setCachedValues(String[] cachedValues) {
        SessionHeader.cachedValues = cachedValues;
    }

    public static String[] getCachedValues() {
        return cachedValues;
    }

    private SessionHeader(String label, String tag) {
        this.label = label;
        this.tag = tag;
    }

    // Package-level entry point for the factory; the last argument is ignored
    SessionHeader(String label, String tag, NullChannelListener unused) {
        this(label, tag);
    }

}
