package com.soldanor.init;

/** Reads a whole-number setting of the server: see {@link Strings#getLong}. */
public final class LongValue {
    private LongValue() {
    }

    /** The value under the key, or the default if the key is empty, absent or not a number. */
    public static long read(String key, long def) {
        return Strings.getLong(key, def);
    }
}
