/*
 * Sums meters of one kind into a single Meter: total, weight and snapshot each add up the figures
 * of every meter added so far.
 */
package com.soldanor.metrics;

import java.util.concurrent.CopyOnWriteArrayList;

/** Collects meters of the same kind (e.g. the pause times of each listener) and sums them. */
public class SampleCollector implements Meter {
    /**
     * Copy-on-write, so the sums can iterate while other threads add meters.
     */
    private final CopyOnWriteArrayList<Meter> meters = new CopyOnWriteArrayList<>();

    public void add(Meter meter) {
        meters.add(meter);
    }

    @Override
    public long total() {
        long total = 0;
        for (Meter meter : meters) {
            total += meter.total();
        }
        return total;
    }

    @Override
    public long weight() {
        long weight = 0;
        for (Meter meter : meters) {
            weight += meter.weight();
        }
        return weight;
    }

    @Override
    public void snapshot(Snapshot data) {
        long weight = 0;
        long total = 0;
        for (Meter meter : meters) {
            // The caller's snapshot serves as each meter's scratch reading, and the sums go back
            // into it after the loop: meters reading (2, 10) and (3, 5) leave weight 5 and total
            // 15.
            meter.snapshot(data);
            weight += data.weight;
            total += data.total;
        }
        data.weight = weight;
        data.total = total;
    }
}
