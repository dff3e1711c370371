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

    /** The operating system's name and version. */
    public static Value getOs() {
        return new Value(System.getProperty("os.name") + " " + System.getProperty("os.version"));
    }

    /** The Java runtime's name and version. */
    public static Value getRuntime() {
        return new Value(System.getProperty("java.runtime.name") + " " + System.getProperty("java.runtime.version"));
    }

    /** The figure of the key: the product's name and version for Product.PRODUCT_KEY, else the system property. */
    public static Value get(String key) {
        if (Product.PRODUCT_KEY.equals(key)) {
            Package p = SystemInfo.class.getPackage();
            String title = p == null ? null : p.getImplementationTitle();
            String version = p == null ? null : p.getImplementationVersion();
            return new Value(title == null ? null : version == null ? title : title + " " + version);
        }
        return new Value(System.getProperty(key));
    }
}
