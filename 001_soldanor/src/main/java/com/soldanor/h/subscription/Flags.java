package com.soldanor.h.subscription;

/** The flags of the last table set up while the server counts its tables. */
final class Flags {

    private static volatile String[] current;

    private Flags() {
    }

    static void set(String[] flags) {
        current = flags;
    }

    static String[] get() {
        return current;
    }
}
