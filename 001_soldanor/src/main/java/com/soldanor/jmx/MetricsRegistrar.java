package com.soldanor.jmx;

import com.soldanor.scheduler.PoolMonitor;
import com.soldanor.scheduler.StateBase;
import com.soldanor.metrics.SampleStats;
import com.soldanor.metrics.StatsWriter;

/**
 * Helper class that registers probes for Load and collects the timing
 * samples of the attached session states.
 */
class MetricsRegistrar
{
    public SampleStats stats;
    public StatsWriter statsWriter;
    
    final Load load;
    public final PoolMonitor session;

    
    public MetricsRegistrar(Load load, PoolMonitor session)
    {
        this.load = load;
        this.session = session;
    }
    
    
    public void registerProbes()
    {
        Load.queueOf(load).addProbe(new ReadDelayProbe(this, session));
        Load.activePooledOf(load).addProbe(new ActivePooledProbe(this, session));
        Load.waitingPooledOf(load).addProbe(new WriteDelayProbe(this, session));
        Load.totalPooledOf(load).addProbe(new TotalPooledProbe(this, session));
    }
    
        
    public void attach(StateBase session)
    {
        // the stats are created lazily, on the first attached session
        if (stats == null)
        {
            stats = new SampleStats();
            statsWriter = new StatsWriter(stats, false);
        }
        
        session.addListener(new SessionStatsListener(this));
    }

}
