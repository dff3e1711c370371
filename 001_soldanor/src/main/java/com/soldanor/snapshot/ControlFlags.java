package com.soldanor.snapshot;

/** Flags steering the loops of the records: every field is walked and none is bypassed. */
final class ControlFlags {
    private static final boolean looping = true;
    private static final boolean bypassed = false;

    private ControlFlags() {
    }

    static boolean isLooping() {
        return looping;
    }

    static boolean isBypassed() {
        return bypassed;
    }
}
