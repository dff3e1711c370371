/*
 * Management interface for one pool. Each get method is a read-only attribute, and none has a
 * setter, so no value can be written through JMX. startThreadInspection and endThreadInspection
 * have no get prefix, so they are operations.
 */
package com.soldanor.jmx;

/** Status of one of the server's thread pools. */
public interface ThreadPoolMBean {
    Integer getMaxThreads();

    Integer getMaxFreeThreads();

    Integer getMaxAsyncTasks();

    Long getMaxQueue();

    Boolean getIsCpuBound();

    Boolean getIsAsync();

    Integer getCurrentThreads();

    Integer getActiveThreads();

    Integer getWaitingThreads();

    Integer getQueue();

    Integer getPendingAsyncTasks();

    Long getAggregatedQueue();

    Integer getAvgQueueWaitMillis();

    Integer getCurrQueueWaitMillis();

    Double getThroughput();

    Integer getAvgExecTimeMillis();

    void startThreadInspection();

    void endThreadInspection();

    Long getAvgBlocksCount();

    Long getAvgBlockedTime();

    Long getAvgCPUTime();
}
