package com.soldanor.jmx;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A level kept for a {@link Resource}: a current value within a range, and the updates of it that are
 * in progress and that are done.
 */
final class Gauge {
    private final AtomicInteger current = new AtomicInteger();
    private final AtomicInteger updating = new AtomicInteger();
    private final AtomicLong updates = new AtomicLong();
    private volatile int range;

    void beginUpdate() {
        updating.incrementAndGet();
    }

    void endUpdate() {
        updating.decrementAndGet();
        updates.incrementAndGet();
    }

    void setRange(int range) {
        this.range = range;
    }

    void setCurrent(int value) {
        current.set(value);
    }

    void increment() {
        current.incrementAndGet();
    }

    void decrement() {
        current.decrementAndGet();
    }

    int getCurrent() {
        return current.get();
    }

    int getRange() {
        return range;
    }

    int getUpdating() {
        return updating.get();
    }

    long getUpdates() {
        return updates.get();
    }
}
