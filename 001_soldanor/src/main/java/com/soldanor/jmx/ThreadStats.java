package com.soldanor.jmx;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-thread growth of a cumulative figure (blocked count, blocked or CPU time) between two
 * rounds: a round is begun, each thread's current figure is put, and at its end the average
 * growth over the threads seen in both rounds is kept. Threads no longer seen are dropped.
 */
class ThreadStats {
    private Map<Long, Long> previous = new HashMap<>();
    private Map<Long, Long> current = new HashMap<>();
    private long sum;
    private int count;
    private long average;

    void begin() {
        current = new HashMap<>();
        sum = 0;
        count = 0;
    }

    void put(long threadId, long value) {
        current.put(threadId, value);
        Long before = previous.get(threadId);
        if (before != null) {
            sum += value - before;
            count++;
        }
    }

    void end() {
        average = count == 0 ? 0 : sum / count;
        previous = current;
    }

    long getAverage() {
        return average;
    }
}
