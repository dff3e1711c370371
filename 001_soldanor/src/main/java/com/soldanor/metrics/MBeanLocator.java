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
        java.util.function.Consumer<PoolMonitor> watcher = poolAdded;
        if (watcher != null) {
            watcher.accept(monitor);
        }
    }

    /** Unregisters the monitor registered under the name of the given one. */
    public static void unregister(PoolMonitor monitor) {
        PoolMonitor removed = pools.remove(monitor.getName());
        java.util.function.Consumer<PoolMonitor> watcher = poolRemoved;
        if (removed != null && watcher != null) {
            watcher.accept(removed);
        }
    }

    private static volatile java.util.function.Consumer<PoolMonitor> poolAdded;
    private static volatile java.util.function.Consumer<PoolMonitor> poolRemoved;

    /** Sets who is told of the pools registered and unregistered from now on (the JMX agent); null for none. */
    public static void setPoolWatchers(java.util.function.Consumer<PoolMonitor> added,
            java.util.function.Consumer<PoolMonitor> removed) {
        poolAdded = added;
        poolRemoved = removed;
    }

    private static volatile com.soldanor.jmx.ServerMBean serverMBean;
    private static volatile com.soldanor.jmx.EditionDetailsMBean editionDetailsMBean;
    private static final Map<String, com.soldanor.jmx.ServerSocketMBean> serverSockets = new ConcurrentHashMap<>();
    private static final java.util.List<StatsReporter> reporters = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The server bean, once the JMX agent has made it; else null. */
    public static com.soldanor.jmx.ServerMBean getServerMBean() {
        return serverMBean;
    }

    public static void setServerMBean(com.soldanor.jmx.ServerMBean bean) {
        serverMBean = bean;
    }

    /** The edition details bean; null while none is registered (this program has no licence to detail). */
    public static com.soldanor.jmx.EditionDetailsMBean getEditionDetailsMBean() {
        return editionDetailsMBean;
    }

    public static void setEditionDetailsMBean(com.soldanor.jmx.EditionDetailsMBean bean) {
        editionDetailsMBean = bean;
    }

    /** Registers a listening socket's bean, found then by its server name, and on the platform MBean server. */
    public static void register(com.soldanor.jmx.ServerSocketMBean socket) {
        serverSockets.put(socket.getServerName(), socket);
        register((Object) socket);
    }

    public static void unregister(com.soldanor.jmx.ServerSocketMBean socket) {
        serverSockets.remove(socket.getServerName(), socket);
        unregister((Object) socket);
    }

    public static com.soldanor.jmx.ServerSocketMBean getServerSocketMBean(String serverName) {
        return serverSockets.get(serverName);
    }

    /** Registers a reporter of the server's statistics; it gets them at every sampling, until it is closed. */
    public static void register(StatsReporter reporter) {
        reporters.add(reporter);
    }

    /** Hands the statistics to the open reporters and drops the closed ones. */
    public static void report(ItemStatistics stats) {
        for (StatsReporter reporter : reporters) {
            if (reporter.isClosed()) {
                reporters.remove(reporter);
            } else {
                reporter.report(stats);
            }
        }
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
