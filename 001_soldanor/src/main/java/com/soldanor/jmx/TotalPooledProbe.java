/*
 * Probe whose measured value is the current thread count of the PoolMonitor passed to measure. The
 * superclass receives the monitor at construction.
 */
package com.soldanor.jmx;

import com.soldanor.scheduler.PoolMonitor;

/** Probe reading the threads of a pool. */
class TotalPooledProbe extends SessionTimingProbe {
    final MetricsRegistrar registrar;

    TotalPooledProbe(MetricsRegistrar registrar, PoolMonitor session) {
        super(session);
        this.registrar = registrar;
    }

    @Override
    public long measure(PoolMonitor state) {
        return state.getCurrentThreadCount();
    }
}
