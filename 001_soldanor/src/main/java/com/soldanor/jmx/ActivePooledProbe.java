/*
 * A probe whose reading is the active thread count of the pool monitor passed to measure, not
 * necessarily the one given at construction.
 */
package com.soldanor.jmx;

import com.soldanor.scheduler.PoolMonitor;

/** Probe reading the active threads of a pool. */
class ActivePooledProbe extends SessionTimingProbe {
    final MetricsRegistrar registrar;

    ActivePooledProbe(MetricsRegistrar registrar, PoolMonitor session) {
        super(session);
        this.registrar = registrar;
    }

    @Override
    public long measure(PoolMonitor state) {
        return state.getActiveThreadCount();
    }
}
