package com.soldanor.metrics;

import com.soldanor.scheduler.PoolMonitor;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where the monitoring finds the server's monitored objects: the pools register their
 * {@link PoolMonitor} under their name when they start and unregister it when they stop.
 */
public final class MBeanLocator {
    private static final Map<String, PoolMonitor> pools = new ConcurrentHashMap<>();

    private MBeanLocator() {
    }

    public static void register(PoolMonitor monitor) {
        pools.put(monitor.getName(), monitor);
    }

    /** Unregisters the monitor registered under the name of the given one. */
    public static void unregister(PoolMonitor monitor) {
        pools.remove(monitor.getName());
    }

    private static final Map<Object, javax.management.ObjectName> beans = new ConcurrentHashMap<>();
    private static final java.util.concurrent.atomic.AtomicInteger beanIds = new java.util.concurrent.atomic.AtomicInteger();

    /**
     * Registers a standard MBean (an object implementing its class's MBean interface) on the
     * platform MBean server, under the name com.soldanor:type=(class),id=(sequence).
     */
    public static void register(Object mbean) {
        try {
            javax.management.ObjectName name = new javax.management.ObjectName("com.soldanor:type="
                    + mbean.getClass().getSimpleName() + ",id=" + beanIds.incrementAndGet());
            java.lang.management.ManagementFactory.getPlatformMBeanServer().registerMBean(mbean, name);
            beans.put(mbean, name);
        } catch (javax.management.JMException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Unregisters an object registered by {@link #register(Object)}; nothing if it is not. */
    public static void unregister(Object mbean) {
        javax.management.ObjectName name = beans.remove(mbean);
        if (name != null) {
            try {
                java.lang.management.ManagementFactory.getPlatformMBeanServer().unregisterMBean(name);
            } catch (javax.management.JMException e) {
                // already gone
            }
        }
    }

    public static PoolMonitor getPoolMonitor(String name) {
        return pools.get(name);
    }

    public static Collection<PoolMonitor> getPoolMonitors() {
        return Collections.unmodifiableCollection(pools.values());
    }
}
