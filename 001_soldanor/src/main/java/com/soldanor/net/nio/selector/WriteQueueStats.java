package com.soldanor.net.nio.selector;

/** State of the NIO write queues at one time: the writes queued and how long the oldest has waited. */
public class WriteQueueStats {
    public final int queueSize;
    public final long queueWait;

    public WriteQueueStats(int queueSize, long queueWait) {
        this.queueSize = queueSize;
        this.queueWait = queueWait;
    }
}
