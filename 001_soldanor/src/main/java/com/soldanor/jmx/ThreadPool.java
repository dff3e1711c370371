package com.soldanor.jmx;

import com.soldanor.metrics.NumericUtils;
import com.soldanor.metrics.RateSampler;
import com.soldanor.metrics.SampleAverage;
import com.soldanor.metrics.SampleStats;
import com.soldanor.metrics.SampledMBean;
import com.soldanor.scheduler.PoolMonitor;
import com.soldanor.scheduler.StateBase;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

/**
 * LS: MBean handling the status of one of the thread pools provided
 * by Soldanor Server.
 */
public class ThreadPool extends SampledMBean implements ThreadPoolMBean {
    private final PoolMonitor pool;

    // Queue state
    private final SampleStats queueStats = new SampleStats();
    private final SampleAverage queueWaitAverage = new SampleAverage(queueStats, false);

    // Execution state
    private volatile SampleStats execStats;
    private volatile SampleAverage execTimeAverage;

    // Throughput
    private volatile RateSampler throughputSampler;

    // Termination observer
    private volatile ThreadPool$TerminationObserver terminationObserver;

    // Thread inspection state
    private final Object lock = new Object();
    private Boolean inspecting = false;

    private Boolean contentionInspecting = false;
    private Boolean cpuInspecting = false;

    // Thread synchronization statistics over last sample
    private ThreadStats blockCountStats = null;
    private ThreadStats blockTimeStats = null;

    // Thread CPU time statistics over last sample
    private ThreadStats cpuTimeStats = null;

    /**
     * Cannot be directly instanciated.
     */
    private ThreadPool(PoolMonitor pool) {
        this.pool = pool;
        this.execStats = null;
        this.execTimeAverage = null;
        this.throughputSampler = null;
    }

    public static ThreadPool create(PoolMonitor pool) {
        return new ThreadPool(pool);
    }

    private void registerCollector(SampleStats stats,
                                   StateBase collector) {
        collector.addListener(new PoolListener(this, stats));
    }

    // /////////////////////////////////////////////////////////////////////////
    // External Configurations
    // /////////////////////////////////////////////////////////////////////////

    public void setTerminationObserver(ThreadPool$TerminationObserver observer) {
        this.terminationObserver = observer;
    }

    public void attachQueuePerformanceCollector(StateBase collector) {
        assert execStats == null && execTimeAverage == null
            && throughputSampler == null;

        registerCollector(queueStats, collector);

        throughputSampler = new ThreadPoolQueueProbe(this);
    }

    public void attachExecPerformanceCollector(StateBase collector) {
        assert execStats == null && execTimeAverage == null;

        execStats = new SampleStats();
        execTimeAverage = new SampleAverage(execStats, false);

        registerCollector(execStats, collector);

        throughputSampler = new ThreadPoolExecProbe(this);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Internal Sampling Methods
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Samples the queue and execution statistics.
     */
    @Override
    public void takeSample() {
        Integer currentQueueWaitMillis = getCurrQueueWaitMillis();
        queueWaitAverage.add(1L, currentQueueWaitMillis.intValue());
        throughputSampler.sample();

        if (execTimeAverage != null)
            execTimeAverage.update();

        /*
         * When a termination observer is registered, notify it as soon as the
         * pool queue gets empty while the pool is terminating.
         */
        if ((currentQueueWaitMillis.intValue() == 0)
                && pool.isTerminating()) {
            ThreadPool$TerminationObserver observer = terminationObserver;
            if (observer != null)
                observer.onTermination();
        }

        synchronized (lock) {
            if (inspecting) {
                // Monitor thread contention statistics
                if (updateContentionInspection())
                    sampleContention();

                // Monitor thread CPU time
                if (updateCpuInspection())
                    sampleCpuTime();
            }
        }
    }

    private void sampleContention() {
        blockCountStats.begin();
        blockTimeStats.begin();

        String token = Load.getToken();
        // Iterate over all currently active threads
        Thread[] threads = new Thread[(int) pool.getCurrentThreadCount()];
        int threadCount = pool.getThreadGroup().enumerate(threads);

        for (int i = 0; i < threadCount; i++) {
            long id = threads[i].getId();
            ThreadInfo thInfo = ManagementFactory.getThreadMXBean()
                    .getThreadInfo(id, 0);

            if (thInfo != null) {
                long blockCount = thInfo.getBlockedCount();

                if (blockCount != -1)
                    blockCountStats.put(id, blockCount);

                long blockTime = thInfo.getBlockedTime();

                if (blockTime != -1)
                    blockTimeStats.put(id, blockTime);
            }

            if (token == null)
                break;
        }

        blockCountStats.end();
        blockTimeStats.end();
    }

    private void sampleCpuTime() {
        cpuTimeStats.begin();
        // Iterate over all currently active threads
        Thread[] threads = new Thread[(int) pool.getCurrentThreadCount()];
        int threadCount = pool.getThreadGroup().enumerate(threads);

        String token = Load.getToken();
        for (int i = 0; i < threadCount; i++) {
            long id = threads[i].getId();
            // Get current CPU time of the thread
            long cpuTime = ManagementFactory.getThreadMXBean().getThreadCpuTime(
                    id);

            if (cpuTime != -1) // Not supported
                cpuTimeStats.put(id, cpuTime / 1000000);

            if (token == null)
                break;
        }

        cpuTimeStats.end();
    }

    // /////////////////////////////////////////////////////////////////////////
    // Metric Methods
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public Integer getMaxThreads() {
        return pool.getMaxThreads();
    }

    @Override
    public Integer getMaxFreeThreads() {
        return pool.getMaxFreeThreads();
    }

    @Override
    public Integer getMaxAsyncTasks() {
        return pool.getMaxAsyncTasks();
    }

    @Override
    public Long getMaxQueue() {
        // A bound is imposed
        if (pool.isQueueBounded())
            return pool.getMaxQueue();

        // No bound
        if (!pool.hasQueueParams())
            return Long.valueOf(-1);

        return null;
    }

    @Override
    public Boolean getIsCpuBound() {
        return pool.isCpuBound();
    }

    @Override
    public Boolean getIsAsync() {
        return pool.isAsync();
    }

    @Override
    public Integer getCurrentThreads() {
        return (int) pool.getCurrentThreadCount();
    }

    @Override
    public Integer getActiveThreads() {
        return (int) pool.getActiveThreadCount();
    }

    @Override
    public Integer getWaitingThreads() {
        return (int) pool.getWaitingThreadCount();
    }

    @Override
    public Integer getQueue() {
        return Integer.valueOf(pool.getQueueSize());
    }

    @Override
    public Integer getPendingAsyncTasks() {
        return Integer.valueOf(pool.getPendingAsyncTasks());
    }

    @Override
    public Long getAggregatedQueue() {
        // A bound is imposed
        if (pool.isQueueBounded())
            return pool.getAggregatedQueue();

        return null;
    }

    /**
     * Returns the average number of milliseconds spent in the queue by tasks
     * executed by the pool. Each sample is related to 1 execution.
     */
    @Override
    public Integer getAvgQueueWaitMillis() {
        return Integer.valueOf((int) queueWaitAverage.getAverage());
    }

    @Override
    public Integer getCurrQueueWaitMillis() {
        return Integer.valueOf((int) pool.getCurrentQueueWaitMillis());
    }

    /**
     * Returns the number of tasks handled by the pool per time unit, as
     * measured by the attached throughput sampler.
     */
    @Override
    public Double getThroughput() {
        return NumericUtils.truncate(throughputSampler.getRate());
    }

    /**
     * Returns the average number of milliseconds spent executing tasks, or
     * null if no execution collector is attached.
     */
    @Override
    public Integer getAvgExecTimeMillis() {
        // No execution collector attached
        if (execTimeAverage == null)
            return null;

        return Integer.valueOf((int) execTimeAverage.getAverage());
    }

    // /////////////////////////////////////////////////////////////////////////
    // Internal Methods
    // /////////////////////////////////////////////////////////////////////////

    private boolean updateContentionInspection() {
        boolean inspectContention =
            inspecting
                && ManagementFactory.getThreadMXBean()
                        .isThreadContentionMonitoringSupported()
                && ManagementFactory.getThreadMXBean()
                        .isThreadContentionMonitoringEnabled();

        if (inspectContention) // Inspecting and supported
            if (!contentionInspecting) {
                // Inactive -> active
                blockCountStats = new ThreadStats();
                blockTimeStats = new ThreadStats();
                sampleContention();
                contentionInspecting = true;
                return false;
            } else
                // Already active
                return true;

        // Inspecting but not supported, or not inspecting
        if (contentionInspecting) {
            // Active -> inactive
            contentionInspecting = false;
            blockCountStats = null;
            blockTimeStats = null;
        }

        return false;
    }

    private boolean updateCpuInspection() {
        boolean inspectCpuTime =
            inspecting
                && ManagementFactory.getThreadMXBean()
                        .isThreadCpuTimeSupported()
                && ManagementFactory.getThreadMXBean().isThreadCpuTimeEnabled();

        if (inspectCpuTime) // Inspecting and supported
            if (!cpuInspecting) {
                // Inactive -> active
                cpuTimeStats = new ThreadStats();
                sampleCpuTime();
                cpuInspecting = true;
                return false;
            } else
                // Already active
                return true;

        // Inspecting but not supported, or not inspecting
        if (cpuInspecting) {
            // Active -> inactive
            cpuInspecting = false;
            cpuTimeStats = null;
        }

        return false;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Thread Monitor
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void startThreadInspection() {
        synchronized (lock) {
            inspecting = true;
            updateContentionInspection();
            updateCpuInspection();
        }
    }

    @Override
    public void endThreadInspection() {
        synchronized (lock) {
            inspecting = false;
            updateContentionInspection();
            updateCpuInspection();
        }
    }

    /**
     * Returns the number of times the threads associated with the pool have
     * been blocked for monitor entry during last sample period. Returns null if
     * thread inspection has not been started or if it is not supported.
     */
    @Override
    public Long getAvgBlocksCount() {
        synchronized (lock) {
            if (contentionInspecting)
                return Long.valueOf(blockCountStats.getAverage());

            return null;
        }
    }

    /**
     * Returns the average number of milliseconds spent by threads associated
     * with the pool waiting for monitor entry. The maximum returned value is
     * 1000. Returns null if thread inspection has not been started or if it is
     * not supported.
     */
    @Override
    public Long getAvgBlockedTime() {
        synchronized (lock) {
            if (contentionInspecting) {
                long blockedMillis = blockTimeStats.getAverage();

                return (blockedMillis <= 1000)
                        ? Long.valueOf(blockedMillis)
                        : Long.valueOf(1000L);
            }

            return null;
        }
    }

    /**
     * Returns the average number of milliseconds spent by threads associated
     * with the pool executing tasks. The maximum returned value is 1000.
     * Returns null if thread inspection has not been started or if it is not
     * supported.
     */
    @Override
    public Long getAvgCPUTime() {
        synchronized (lock) {
            if (cpuInspecting) {
                long cpuMillis = cpuTimeStats.getAverage();

                return (cpuMillis <= 1000)
                        ? Long.valueOf(cpuMillis)
                        : Long.valueOf(1000L);
            }

            return null;
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // Other Methods
    // /////////////////////////////////////////////////////////////////////////

    static SampleStats getQueueStats(ThreadPool pool) {
        return pool.queueStats;
    }

    static SampleStats getExecStats(ThreadPool pool) {
        return pool.execStats;
    }
}
