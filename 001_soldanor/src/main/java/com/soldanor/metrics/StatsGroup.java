/*
 * Reads a set of probes as one figure, their sum or their maximum. Before each read, probes that
 * report themselves disposed are removed, so they stop counting.
 */
package com.soldanor.metrics;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/** A group of probes read together: their sum or their maximum. Disposed probes leave the group. */
public class StatsGroup {
    private final CopyOnWriteArrayList<Probe> probes = new CopyOnWriteArrayList<>();

    public void add(Probe probe) {
        probes.add(probe);
    }

    public void addProbe(Probe probe) {
        add(probe);
    }

    /**
     * Still counts disposed probes that no sum or max has removed yet.
     */
    public int size() {
        return probes.size();
    }

    public long sum() {
        long sum = 0;
        for (Probe probe : live()) {
            sum += probe.value();
        }
        return sum;
    }

    public long max() {
        // Starts at 0, so an empty group, or one whose probes all read negative, gives 0.
        long max = 0;
        for (Probe probe : live()) {
            max = Math.max(max, probe.value());
        }
        return max;
    }

    private Iterable<Probe> live() {
        // The copy-on-write iterator walks a fixed snapshot, so remove can run inside the loop.
        for (Iterator<Probe> it = probes.iterator(); it.hasNext();) {
            Probe probe = it.next();
            if (probe.isDisposed()) {
                probes.remove(probe);
            }
        }
        return probes;
    }
}
