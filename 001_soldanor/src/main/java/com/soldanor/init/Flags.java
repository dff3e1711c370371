package com.soldanor.init;

/** Process-wide flags that the server's classes read and set, beside {@link Counter}. */
public final class Flags {
    private static volatile boolean marker;

    private Flags() {
    }

    /** Whether the marker is set (the classes then step the {@link Counter}). */
    public static boolean isCounting() {
        return marker;
    }

    public static boolean isToggled() {
        return marker;
    }

    public static void setMarker(boolean value) {
        marker = value;
    }
}
