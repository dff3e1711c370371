package com.soldanor.jmx;

import com.soldanor.metrics.Meter;
import com.soldanor.metrics.Snapshot;

/**
 * Pause times of the accepting of one listener: the weight is the number of pauses, the total
 * their milliseconds, the pause under way included.
 */
class PauseTimesSampler implements Meter {
    final Server server;
    private long pauses;
    private long pausedMillis;
    private long pausedSince = -1;

    PauseTimesSampler(Server server) {
        this.server = server;
    }

    synchronized void pauseStarted() {
        if (pausedSince < 0) {
            pausedSince = System.currentTimeMillis();
            pauses++;
        }
    }

    synchronized void pauseEnded() {
        if (pausedSince >= 0) {
            pausedMillis += System.currentTimeMillis() - pausedSince;
            pausedSince = -1;
        }
    }

    @Override
    public synchronized long total() {
        return pausedMillis + (pausedSince < 0 ? 0 : System.currentTimeMillis() - pausedSince);
    }

    @Override
    public synchronized long weight() {
        return pauses;
    }

    @Override
    public synchronized void snapshot(Snapshot data) {
        data.weight = weight();
        data.total = total();
    }
}
