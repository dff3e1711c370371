package com.soldanor.push.delivery;

import java.util.LinkedList;

/**
 * Keeps the last updates of an item in DISTINCT mode, numbered, so that they can be delivered again
 * (as its snapshot, by a {@link BatchMerge}) to an output that starts later.
 */
class DistinctBuffer {

    /** The maximum number of updates kept; 0 keeps none */
    private final int maxSize;
    /** The updates kept, the oldest first; null until the first one */
    private LinkedList queue;
    /** The number taken by the last update */
    private long sequence;

    DistinctBuffer(int maxSize) {
        this.maxSize = maxSize;
    }

    /** Takes an update: numbers it and keeps it, dropping the oldest beyond the maximum. */
    synchronized long add(Object update) {
        if (isBuffering(this)) {
            if (queue == null) {
                queue = new LinkedList();
            }
            queue.add(update);
            if (queue.size() > maxSize) {
                queue.removeFirst();
            }
        }
        return ++sequence;
    }

    static boolean isBuffering(DistinctBuffer buffer) {
        return buffer.maxSize > 0;
    }

    static LinkedList getQueue(DistinctBuffer buffer) {
        return buffer.queue;
    }

    static long getSequence(DistinctBuffer buffer) {
        return buffer.sequence;
    }
}
