package com.soldanor.net.nio.selector;

/** A pool of NIO selectors, as the load monitoring sees it. */
public interface SelectorPool {
    /** The selectors of the pool. */
    int getSelectorCount();

    /** The selectors that have writes under way. */
    int getActiveWriteSelectors();

    /** The state of the write queues, taken now. */
    WriteQueueStats getWriteStats();
}
