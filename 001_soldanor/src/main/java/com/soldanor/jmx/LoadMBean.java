/*
 * Management interface of the server's load figures. Under the standard MBean convention each get
 * method becomes a read-only attribute named without its prefix, such as TotalJVMThreads.
 */
package com.soldanor.jmx;

import java.util.List;

/** Load figures of the server. */
public interface LoadMBean {
    Integer getTotalJVMThreads();

    Integer getTotalPoolQueue();

    Integer getTotalPooledThreads();

    Integer getActivePooledThreads();

    Integer getWaitingPooledThreads();

    Integer getQueueStageSnapshot();

    Integer getQueueStageEvents();

    Integer getQueueStagePump();

    Integer getQueueStageHTTPAccept();

    Integer getQueueStageMPNExecutor();

    Integer getQueueStageMPNNotifier();

    Integer getQueueStageHandshake();

    List<String> getThreadPools();

    Integer getCurrentNIOWriteQueue();

    Long getCurrentNIOWriteQueueWait();

    Integer getActiveNIOWriteSelectors();

    Integer getTotalNIOSelectors();

    Integer getExtraSleepMillis();

    Integer getExtraWaitMillis();

    Integer getAveragePoolQueueWait();

    Integer getDelayMillis();

    /**
     * Without a get prefix this method is exposed as an operation, not an attribute, and it is
     * paired with disableThreadInspection below.
     */
    void enableThreadInspection();

    void disableThreadInspection();
}
