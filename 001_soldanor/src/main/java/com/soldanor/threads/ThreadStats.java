package com.soldanor.threads;

import java.lang.management.ManagementFactory;

/** Threads of the JVM. */
public final class ThreadStats {
    private ThreadStats() {
    }

    /** The live threads of the JVM, daemon or not. */
    public static int getThreadCount() {
        return ManagementFactory.getThreadMXBean().getThreadCount();
    }
}
