package com.soldanor.jmx;

import com.soldanor.metrics.MBeanLocator;
import com.soldanor.metrics.SampledMBean;
import com.soldanor.registry.ServerCore;
import com.soldanor.registry.KextRegistry;
import com.soldanor.scheduler.ChannelFactory;
import com.soldanor.scheduler.PoolMonitor;

import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Registers the server's MBeans on the platform MBean server (no remote JMX connector is opened)
 * and samples them at every sampling period.
 * <p>
 * Full mode: the {@link Server} bean (attached to the {@link ServerCore}), the {@link Load} bean
 * and one {@link ThreadPool} bean per pool known to {@link MBeanLocator}, the pools started later
 * included. Reduced mode: only the {@link Minimal} bean, under the server bean's name.
 */
public final class JmxAgent {
    public static final String DOMAIN = "com.soldanor";

    private final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
    private final Map<String, ThreadPool> pools = new ConcurrentHashMap<>();
    private final ScheduledExecutorService timer;
    private final Server server;
    private final Load load;

    private JmxAgent(ServerCore core, boolean full, int samplingPeriodMillis) throws JMException {
        if (!full) {
            server = null;
            load = null;
            mbs.registerMBean(Minimal.create(), serverName());
            timer = null;
            return;
        }
        server = Server.create(samplingPeriodMillis);
        server.attachServer(core);
        server.attachConnectionsController(core.getConnectionsController());
        load = Load.create();
        mbs.registerMBean(server, serverName());
        mbs.registerMBean(load, new ObjectName(DOMAIN + ":type=Load"));
        MBeanLocator.setServerMBean(server);
        MBeanLocator.setPoolWatchers(this::addPool, this::removePool);
        for (PoolMonitor monitor : MBeanLocator.getPoolMonitors()) {
            addPool(monitor);
        }
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "JMX sampler");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleAtFixedRate(this::sample, samplingPeriodMillis, samplingPeriodMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Starts the JMX agent: call once at start, after the {@link ServerCore} is made (pools made
     * before or after are both found).
     *
     * @param core the server core the Server bean administers
     * @param full true for the full beans, false for the reduced mode (the Minimal bean only)
     * @param samplingPeriodMillis how often the beans refresh their figures
     */
    public static JmxAgent start(ServerCore core, boolean full, int samplingPeriodMillis) throws JMException {
        return new JmxAgent(core, full, samplingPeriodMillis);
    }

    public static ObjectName serverName() throws JMException {
        return new ObjectName(DOMAIN + ":type=Server");
    }

    public static ObjectName threadPoolName(String pool) throws JMException {
        return new ObjectName(DOMAIN + ":type=ThreadPool,name=" + ObjectName.quote(pool));
    }

    /** The Server bean (null in reduced mode), e.g. to attach listeners and the connections controller. */
    public Server getServer() {
        return server;
    }

    public Load getLoad() {
        return load;
    }

    private void addPool(PoolMonitor monitor) {
        String name = monitor.getName();
        ThreadPool bean = ThreadPool.create(monitor);
        bean.attachQueuePerformanceCollector(ChannelFactory.openPrimary(monitor));
        bean.setTerminationObserver(() -> removePool(monitor));
        if (pools.putIfAbsent(name, bean) != null) {
            return;
        }
        try {
            mbs.registerMBean(bean, threadPoolName(name));
        } catch (JMException e) {
            pools.remove(name);
            return;
        }
        load.attachThreadPool(monitor);
        load.attachQueuePerformanceCollector(ChannelFactory.openPrimary(monitor), name);
    }

    private void removePool(PoolMonitor monitor) {
        if (pools.remove(monitor.getName()) != null) {
            unregister(monitor.getName());
        }
    }

    private void unregister(String pool) {
        try {
            mbs.unregisterMBean(threadPoolName(pool));
        } catch (JMException e) {
            // already gone
        }
    }

    /** Refreshes the sampled figures of the beans. */
    void sample() {
        try {
            server.takeSample();
            load.takeSample();
            for (SampledMBean bean : pools.values()) {
                bean.takeSample();
            }
            // the statistics reporters get the monitor bean of the installed extension
            KextRegistry.Extension kext = KextRegistry.kext;
            if (kext != null && kext.getMonitorFactory() != null) {
                MBeanLocator.report(kext.getMonitorFactory().createMonitorInternalBean());
            }
        } catch (RuntimeException e) {
            // a failed sample leaves the figures of the previous one
        }
    }

    /** Unregisters the beans and stops the sampling. */
    public void stop() {
        if (timer != null) {
            timer.shutdownNow();
            MBeanLocator.setPoolWatchers(null, null);
            MBeanLocator.setServerMBean(null);
            for (String pool : pools.keySet()) {
                pools.remove(pool);
                unregister(pool);
            }
        }
        try {
            mbs.unregisterMBean(serverName());
            if (load != null) {
                mbs.unregisterMBean(new ObjectName(DOMAIN + ":type=Load"));
            }
        } catch (JMException e) {
            // already gone
        }
    }
}
