package com.soldanor.jmx;

import java.util.concurrent.atomic.AtomicLong;

/** A count of events kept for a {@link Resource}. */
final class EventCounter {
    private final AtomicLong count = new AtomicLong();

    void addOne() {
        count.incrementAndGet();
    }

    void add(int n) {
        count.addAndGet(n);
    }

    long get() {
        return count.get();
    }
}
