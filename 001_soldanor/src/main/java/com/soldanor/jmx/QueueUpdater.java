package com.soldanor.jmx;

import com.soldanor.metrics.Probe;
import com.soldanor.scheduler.PoolMonitor;

/** Probe reading the queue of a pool, for the stage groups of the {@link Load} bean. */
class QueueUpdater extends Probe {
    final Load load;
    final PoolMonitor monitor;

    QueueUpdater(Load load, PoolMonitor monitor) {
        this.load = load;
        this.monitor = monitor;
    }

    @Override
    public long value() {
        return monitor.getQueueSize();
    }

    @Override
    public boolean isDisposed() {
        return monitor.isTerminated();
    }
}
