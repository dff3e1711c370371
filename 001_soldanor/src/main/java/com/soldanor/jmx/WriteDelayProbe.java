package com.soldanor.jmx;

import com.soldanor.scheduler.PoolMonitor;

/**
 * Probe reading the write delay of a session state. An instance of this class
 * is attached to a single session state.
 */
class WriteDelayProbe extends SessionTimingProbe
{
    final MetricsRegistrar registrar;
    
    
    WriteDelayProbe(MetricsRegistrar registrar, PoolMonitor session)
    {
        super(session);
        
        this.registrar = registrar;
    }

    
    @Override
    public long measure(PoolMonitor state)
    {
        return state.getWriteDelay();
    }
}
