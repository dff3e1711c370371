package com.soldanor.metrics;

/**
 * Diagnostic switches of the metrics: when checking, the meters also keep the entries they
 * would otherwise skip; when tracing, a snapshot also checks the readings it took. Both are off
 * unless switched on.
 */
public final class Diagnostics {
    private static volatile boolean checking;
    private static volatile boolean tracing;

    private Diagnostics() {
    }

    public static boolean isChecking() {
        return checking;
    }

    public static boolean isTracing() {
        return tracing;
    }

    public static void setChecking(boolean on) {
        checking = on;
    }

    public static void setTracing(boolean on) {
        tracing = on;
    }
}
