package com.soldanor.jmx;

import com.soldanor.server.adapters.AdapterSet;
import com.soldanor.scheduler.PoolMonitor;
import com.soldanor.metrics.Probe;

/**
 * Probe reading the read delay of a session state on behalf of an adapter set.
 */
class ReadTimeProbe extends Probe
{
    final AdapterSet adapterSet;
    final PoolMonitor session;

    
    ReadTimeProbe(AdapterSet adapterSet, PoolMonitor session)
    {
        this.adapterSet = adapterSet;
        this.session = session;
    }
    
    
    @Override
    public long value()
    {
        return session.getReadDelay();
    }

    
    @Override
    public boolean isDisposed()
    {
        return session.isClosed();
    }
}
