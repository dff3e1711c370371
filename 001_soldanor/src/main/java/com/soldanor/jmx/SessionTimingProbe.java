package com.soldanor.jmx;

import com.soldanor.scheduler.PoolMonitor;
import com.soldanor.metrics.Probe;

/**
 * Probe on a timing value of a session state; subclasses choose the value to
 * measure. An instance of this class is attached to a single session state.
 */
abstract class SessionTimingProbe extends Probe
{

    public SessionTimingProbe(PoolMonitor session)
    {
        this.session = session;
    }
    
    
    @Override
    public final long value()
    {
        return measure(session);
    }

    
    public abstract long measure(PoolMonitor session);

    
    @Override
    public boolean isDisposed()
    {
        return session.isClosed();
    }
    

    private final PoolMonitor session;
}
