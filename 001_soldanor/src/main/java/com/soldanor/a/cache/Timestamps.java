package com.soldanor.a.cache;

/**
 * The timestamp modes of the file server: {@link #mode()} is the plain mode (0), in which the
 * served responses carry only the headers set for them; {@link #alternateMode()} is the mode
 * of the error pages, which are sent as they are.
 */
final class Timestamps {
    private static final int PLAIN = 0;
    private static final int AS_IS = 1;

    private Timestamps() {
    }

    static int mode() {
        return PLAIN;
    }

    static int alternateMode() {
        return AS_IS;
    }
}
