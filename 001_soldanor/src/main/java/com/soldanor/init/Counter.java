/*
 * Holds one process-wide int in a volatile field. Every getter, whatever its name, returns that
 * same field, and both setters overwrite it. A read followed by a set is not atomic as a whole.
 */
package com.soldanor.init;

/** A process-wide counter that the server's classes read and step. */
public final class Counter {
    private static volatile int count;

    private Counter() {
    }

    public static int get() {
        return count;
    }

    public static void set(int value) {
        count = value;
    }

    public static int getCount() {
        return count;
    }

    public static void setCount(int value) {
        count = value;
    }

    public static int getValue() {
        return count;
    }

    public static int value() {
        return count;
    }

    public static int current() {
        return count;
    }

    public static int getTotal() {
        return count;
    }

    public static int getLevel() {
        return count;
    }

    public static int getState() {
        return count;
    }
}
