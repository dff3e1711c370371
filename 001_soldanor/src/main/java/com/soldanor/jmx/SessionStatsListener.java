package com.soldanor.jmx;

import com.soldanor.scheduler.TaskListener2;

/**
 * Stats listener, feeding the received timing samples into the stats of
 * its MetricsRegistrar.
 */
class SessionStatsListener implements TaskListener2
{
    final MetricsRegistrar owner;
    
    
    SessionStatsListener(MetricsRegistrar owner)
    {
        this.owner = owner;
    }
    
    
    @Override
    public void onTick(
        long us)
    {
        owner.stats.addSample((int) us);
    }

    
    @Override
    public void onTicks(
        int howMany, 
        long hisToll)
    {
        owner.stats.addSampleWithCount(hisToll, howMany);
    }
}
