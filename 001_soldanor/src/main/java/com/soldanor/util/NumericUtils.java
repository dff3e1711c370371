package com.soldanor.util;

/** Conversions between the numeric types of sizes and counts. */
public final class NumericUtils {

    private NumericUtils() {
    }

    /** A long as an int, bounded to the int range. */
    public static int toInt(long value) {
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) value;
    }

    /** Whether a set of flow flags has its lowest bit, the expiration flag, set. */
    public static boolean isExpired(long flags) {
        return (flags & 1L) != 0;
    }

    /** Milliseconds in the unit of System.nanoTime. */
    public static long toNative(long millis) {
        return millis * 1_000_000L;
    }

    /** A time in the unit of System.nanoTime, in milliseconds. */
    public static long fromNative(long nanos) {
        return nanos / 1_000_000L;
    }

    public static long toLong(int value) {
        return value;
    }
}
