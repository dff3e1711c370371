package com.soldanor.init;

/** The start state of the server: 0 until the start has ended. */
public final class Startup {
    private static volatile int state;

    private Startup() {
    }

    public static int state() {
        return state;
    }

    public static void setState(int value) {
        state = value;
    }
}
