/*
 * Forwards a Load's timing callbacks into a SampleStats: a single tick is added as one sample
 * narrowed to int, and a batch is added as its total with its count.
 */
package com.soldanor.jmx;

import com.soldanor.scheduler.TaskListener2;
import com.soldanor.metrics.SampleStats;

/**
 * Load stats listener, feeding the received timing samples into a SampleStats.
 */
class LoadStatsListener implements TaskListener2
{
    final Load load;
    final SampleStats stats;

    
    LoadStatsListener(Load load, SampleStats stats)
    {
        this.load = load;
        this.stats = stats;
    }
    
    
    @Override
    public void onTick(
        long us)
    {
        stats.addSample((int) us);
    }

    
    @Override
    public void onTicks(
        int howMany, 
        long hisToll)
    {
        stats.addSampleWithCount(hisToll, howMany);
    }
}
