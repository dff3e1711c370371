package com.soldanor.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Figures of the JVM and of the local host. */
public final class SystemInfo {
    private SystemInfo() {
    }

    public static Long getTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    public static Long getFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    public static String getJavaVersion() {
        return System.getProperty("java.version");
    }

    public static String getLocalHostIP() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public static String getLocalHostname() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
