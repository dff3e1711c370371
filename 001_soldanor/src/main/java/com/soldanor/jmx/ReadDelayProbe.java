package com.soldanor.jmx;

import com.soldanor.scheduler.PoolMonitor;

/**
 * Probe reading the read delay of a session state. An instance of this class
 * is attached to a single session state.
 */
class ReadDelayProbe extends SessionTimingProbe
{
    final MetricsRegistrar registrar;
    
    
    ReadDelayProbe(MetricsRegistrar registrar, PoolMonitor session)
    {
        super(session);
        
        this.registrar = registrar;
    }
    
    
    @Override
    public long measure(PoolMonitor state)
    {
        return state.getReadDelay();
    }
}
