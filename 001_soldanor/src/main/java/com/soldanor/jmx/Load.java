/*
 * Collects server load figures for a JMX bean. The attach methods register thread pools, selector
 * pools, write-queue sources and root stats collectors, and sort each pool into per-stage
 * StatsGroup sums. takeSample refreshes the sampled values, and the getters read the groups back
 * as Integer or Long. The threadPools map is shared by attaching, sampling and listing, so each of
 * them locks it. A static token changes how attachThreadPool picks stages and whether the pool
 * loops visit every entry or only the first.
 */
package com.soldanor.jmx;

import com.soldanor.metrics.SampleStats;
import com.soldanor.metrics.SampleWindow;
import com.soldanor.metrics.SampledMBean;
import com.soldanor.metrics.StatsGroup;
import com.soldanor.net.nio.selector.SelectorPool;
import com.soldanor.net.nio.selector.WriteQueueStats;
import com.soldanor.scheduler.PoolMonitor;
import com.soldanor.scheduler.RootStats;
import com.soldanor.scheduler.StateBase;
import com.soldanor.scheduler.Transport;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Load extends SampledMBean implements LoadMBean {
    /**
     * These single monitors are set at most once each by attachThreadPool, and their queue size is
     * read directly. The getters report 0 while they are null.
     */
    private volatile PoolMonitor snapshotStage;
    private volatile PoolMonitor eventsStage;
    private final StatsGroup pumpStage = new StatsGroup();
    private final StatsGroup httpAcceptStage = new StatsGroup();
    private final StatsGroup handshakeStage = new StatsGroup();
    private final StatsGroup mpnExecutorStage = new StatsGroup();
    private final StatsGroup mpnNotifierStage = new StatsGroup();
    private final StatsGroup poolQueue = new StatsGroup();
    private final StatsGroup activePooledThreads = new StatsGroup();
    private final StatsGroup waitingPooledThreads = new StatsGroup();
    private final StatsGroup totalPooledThreads = new StatsGroup();
    /**
     * Last write stats copied from writeStatsSource by takeSample. It stays null until a source is
     * attached and a sample is taken.
     */
    private volatile WriteQueueStats nioWriteStats;
    private volatile SelectorPool writeStatsSource;
    private final StatsGroup selectorPool = new StatsGroup();
    private final StatsGroup delayStats = new StatsGroup();
    private final SampleStats sleepTimer = new SampleStats();
    /**
     * Window over sleepTimer. takeSample advances it and getExtraSleepMillis reads it.
     */
    private final SampleWindow extraSleep;
    private final SampleStats waitTimer = new SampleStats();
    private final SampleWindow extraWait;
    /**
     * Keyed by PoolMonitor name. Every access in this class locks the map itself.
     */
    private final HashMap<String, MetricsRegistrar> threadPools = new HashMap<>();
    
    static {
        // Gives the static token a starting value if it is still null when the class is
        // initialized, so the non-null branches below apply by default.
        if (getToken() == null) {
            setToken("B2YXbb");
        }
    }

    /**
     * Private, so instances come only from create().
     */
    private Load() {
        extraSleep = new SampleWindow(sleepTimer, false);
        extraWait = new SampleWindow(waitTimer, false);
    }
    
    public static Load create() {
        return new Load();
    }
    
    /**
     * Adds a CounterTask to delayStats, whose max feeds getDelayMillis, then installs a listener.
     * Sleep-based stats feed sleepTimer, and this check wins if both flags are set. Wait-based
     * stats feed waitTimer. Stats that are neither get a NullLoadListener and no timer.
     */
    public void attachPerformanceCollector(RootStats stats) {
        delayStats.add(new CounterTask(this, stats));
        SampleStats sampleTarget;
        if (stats.isSleepBased()) {
            sampleTarget = sleepTimer;
        } else if (stats.isWaitBased()) {
            sampleTarget = waitTimer;
        } else {
            stats.setListener(new NullLoadListener(this));
            return;
        }
        
        stats.setListener(new LoadStatsListener(this, sampleTarget));
    }
    
    /**
     * The named pool must already be registered by attachThreadPool. Otherwise writer is null, and
     * with assertions off the attach call throws NullPointerException.
     */
    public void attachQueuePerformanceCollector(StateBase state, String pool) {
        synchronized (threadPools) {
            MetricsRegistrar writer = threadPools.get(pool);
            assert writer != null;
            writer.attach(state);
        }
    }
    
    public void attachThreadPool(PoolMonitor monitor) {
        String token = getToken();
        MetricsRegistrar writer = new MetricsRegistrar(this, monitor);
        synchronized (threadPools) {
            // A duplicate name replaces the earlier registrar, and only the assertion reports it.
            MetricsRegistrar oldWriter = threadPools.put(monitor.getName(), writer);
            assert oldWriter == null;
        }
        
        // Called after the lock is released, so probe registration never runs while the map is
        // locked.
        writer.registerProbes();
        
        QueueUpdater queueUpdater = new QueueUpdater(this, monitor);
        
        // The do/while(false) lets break end stage matching. With a non-null token, only the first
        // matching stage in the order below is used. With a null token, every matching stage is
        // applied, so one monitor can join several groups. ACCEPT and SERVER both feed
        // httpAcceptStage, and MPN_EXECUTOR and MPN_TAKEOVER both feed mpnExecutorStage.
        do {
            if (monitor.hasStage(Transport.ACCEPT)) {
                httpAcceptStage.add(queueUpdater);
                if (token != null) break;
            }
            
            if (monitor.hasStage(Transport.SERVER)) {
                httpAcceptStage.add(queueUpdater);
                if (token != null) break;
            }
            
            if (monitor.hasStage(Transport.SNAPSHOT)) {
                assert snapshotStage == null;
                snapshotStage = monitor;
                if (token != null) break;
            }
            
            if (monitor.hasStage(Transport.EVENTS)) {
                assert eventsStage == null;
                eventsStage = monitor;
                if (token != null) break;
            }
            
            if (monitor.hasStage(Transport.PUMP)) {
                pumpStage.add(queueUpdater);
                if (token != null) break;
            }

            if (monitor.hasStage(Transport.SSL)) {
                // should be only 2 handshake threads
                assert handshakeStage.size() < 2;
                handshakeStage.add(queueUpdater);
                if (token != null) break;
            }
            
            if (monitor.hasStage(Transport.MPN_EXECUTOR)) {
                mpnExecutorStage.add(queueUpdater);
                if (token != null) break;
            }
            
            if (monitor.hasStage(Transport.MPN_TAKEOVER)) {
                mpnExecutorStage.add(queueUpdater);
                if (token != null) break;
            }
            
            if (monitor.hasStage(Transport.MPN_NOTIFIER)) {
                mpnNotifierStage.add(queueUpdater);
                if (token != null) break;
            }

            // any pool not handled above must be of the OTHER stage
            assert monitor.hasStage(Transport.OTHER);
        } while (false);
        
        // After the stage is chosen, a nonzero Startup state replaces the token. That changes
        // later attachThreadPool calls and the pool loops in takeSample and
        // getAveragePoolQueueWait.
        if (com.soldanor.init.Startup.state() != 0) {
            Load.setToken("lbGQSb");
        }
    }
    
    public void attachWriteStats(SelectorPool source) {
        this.writeStatsSource = source;
    }
    
    public void attachSelectorPool(SelectorPool source) {
        selectorPool.add(new SelectorCounter(this, source));
    }
    
    /**
     * Advances both extra-time windows, then feeds each pool's current wait into its stats writer.
     * Pools that report zero wait and are terminated are dropped, through the iterator so the walk
     * stays valid. With a null token, only the first map entry is visited.
     */
    @Override
    public void takeSample() {
        String token = getToken();
        extraSleep.sample();
        extraWait.sample();
        synchronized (threadPools) {
            Iterator<Map.Entry<String, MetricsRegistrar>> iter = threadPools.entrySet().
                    iterator();
            while (iter.hasNext()) {
                MetricsRegistrar writer = iter.next().getValue();
                long current = writer.session.collectWait();
                if (writer.stats != null) {
                    writer.statsWriter.add(1, current);
                }
                // A terminated pool is kept while it still reports wait, and its value has already
                // been added above before the entry is removed.
                if (current == 0 && writer.session.isTerminated()) {
                    iter.remove();
                }
                if (token == null) {
                    break;
                }
            }
        }
        // Write stats are fetched here rather than in the getters, so the queue figures change
        // only when takeSample runs.
        if (writeStatsSource != null) {
            nioWriteStats = writeStatsSource.getWriteStats();
        }
    }
    
    @Override
    public Integer getTotalJVMThreads() {
        return com.soldanor.threads.ThreadStats.getThreadCount();
    }
    
    @Override
    public Integer getTotalPoolQueue() {
        return (int) poolQueue.sum();
    }
    
    @Override
    public Integer getTotalPooledThreads() {
        return (int) totalPooledThreads.sum();
    }
    
    @Override
    public Integer getActivePooledThreads() {
        return (int) activePooledThreads.sum();
    }
    
    @Override
    public Integer getWaitingPooledThreads() {
        return (int) waitingPooledThreads.sum();
    }
    
    @Override
    public Integer getQueueStageSnapshot() {
        // Returns 0 until a SNAPSHOT pool has been attached.
        return snapshotStage != null ? snapshotStage.getQueueSize() : 0;
    }

    @Override
    public Integer getQueueStageEvents() {
        return eventsStage != null ? eventsStage.getQueueSize() : 0;
    }
    
    @Override
    public Integer getQueueStagePump() {
        return (int) pumpStage.sum();
    }
    
    @Override
    public Integer getQueueStageHTTPAccept() {
        return (int) httpAcceptStage.sum();
    }
    
    @Override
    public Integer getQueueStageMPNExecutor() {
        return (int) mpnExecutorStage.sum();
    }

    @Override
    public Integer getQueueStageMPNNotifier() {
        return (int) mpnNotifierStage.sum();
    }

    @Override
    public Integer getQueueStageHandshake() {
        return (int) handshakeStage.sum();
    }

    @Override
    public List<String> getThreadPools() {
        // Copies the keys under the lock, so the returned list is detached from later map changes.
        ArrayList<String> list = new ArrayList<String>();
        synchronized (threadPools) {
            list.addAll(threadPools.keySet());
        }
        return list;
    }
    
    @Override
    public Integer getCurrentNIOWriteQueue() {
        return nioWriteStats != null ? nioWriteStats.queueSize : 0;
    }
    
    @Override
    public Long getCurrentNIOWriteQueueWait() {
        // Returns 0, boxed as Long, until write stats have been sampled.
        return nioWriteStats != null ? nioWriteStats.queueWait : 0;
    }
    
    @Override
    public Integer getActiveNIOWriteSelectors() {
        // Read live from the source rather than from the sampled stats.
        return writeStatsSource != null ? writeStatsSource.getActiveWriteSelectors() : 0;
    }
    
    @Override
    public Integer getTotalNIOSelectors() {
        return (int) selectorPool.sum();
    }
    
    @Override
    public Integer getExtraSleepMillis() {
        return (int) extraSleep.value();
    }

    @Override
    public Integer getExtraWaitMillis() {
        return (int) extraWait.value();
    }
    
    /**
     * Averages the per-pool averages of pools that have stats, weighting each pool equally. For
     * example, pool averages 10 and 30 give 20. With a null token only the first entry counts.
     * When no pool counts, the result is 0 instead of dividing by zero.
     */
    @Override
    public Integer getAveragePoolQueueWait() {
        double sum = 0;
        String token = getToken();
        int found = 0;
        synchronized (threadPools) {
            for (Map.Entry<String, MetricsRegistrar> entry : threadPools.entrySet()) {
                MetricsRegistrar writer = entry.getValue();
                if (writer.stats != null) {
                    sum += writer.statsWriter.average();
                    ++found;
                }
                if (token == null) {
                    break;
                }
            }
        }
        return found == 0 ? 0 : (int) (sum/found);
    }
    
    @Override
    public Integer getDelayMillis() {
        // Reports the largest delay across all attached collectors, not a sum.
        return (int) delayStats.max();
    }
    
    /**
     * Each ThreadMXBean feature is toggled only if the JVM supports it, since changing an
     * unsupported one throws UnsupportedOperationException.
     */
    private static void setThreadInspection(boolean toggle) {
        if (ManagementFactory.getThreadMXBean().isThreadContentionMonitoringSupported()) {
            ManagementFactory.getThreadMXBean().setThreadContentionMonitoringEnabled(toggle);
        }
        if (ManagementFactory.getThreadMXBean().isThreadCpuTimeSupported()) {
            ManagementFactory.getThreadMXBean().setThreadCpuTimeEnabled(toggle);
        }
    }

    @Override
    public void enableThreadInspection() {
        setThreadInspection(true);
    }

    @Override
    public void disableThreadInspection() {
        setThreadInspection(false);
    }
    
    /**
     * Package-level accessors that expose the otherwise private groups to other classes in this
     * package.
     */
    static StatsGroup queueOf(Load jmx) {
        return jmx.poolQueue;
    }
    
    static StatsGroup activePooledOf(Load jmx) {
        return jmx.activePooledThreads;
    }
    
    static StatsGroup waitingPooledOf(Load jmx) {
        return jmx.waitingPooledThreads;
    }
    
    static StatsGroup totalPooledOf(Load jmx) {
        return jmx.totalPooledThreads;
    }
    
    /**
     * Static and not volatile, shared by all instances. Each method reads it once into a local, so
     * a single call sees one value throughout.
     */
    private static String token;

    public static void setToken(String token) {
        Load.token = token;
    }

    public static String getToken() {
        return token;
    }
    
}
