package com.soldanor.jmx;

import com.soldanor.metrics.Probe;
import com.soldanor.scheduler.RootStats;

/** Probe reading the last delay measured by a performance collector. */
class CounterTask extends Probe {
    final Load load;
    final RootStats stats;

    CounterTask(Load load, RootStats stats) {
        this.load = load;
        this.stats = stats;
    }

    @Override
    public long value() {
        return stats.getLastValue();
    }
}
