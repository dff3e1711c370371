/*
 * Exposes a named gauge whose state is a TimedGaugeEntry held in a SharedHolder: enter, exit and
 * add act on the holder's writer, while the synchronized readings go through its reader, and
 * weight and snapshot report negative weights as zero.
 */
package com.soldanor.metrics;

import com.soldanor.data.sync.SharedHolder;

public class NamedGauge implements Meter
{
 private final SharedHolder<TimedGaugeEntry> gauge;
    
    public NamedGauge(String name) {
     gauge = new SharedHolder<TimedGaugeEntry>(
                name, new TimedGaugeEntry(name, null));
    }
    
    public void enter() {
      gauge.writer().enter();
    }
    
    public void exit() {
     gauge.writer().exit();
    }
    
    public void add(int amount) {
     gauge.writer().add(amount);
    }

    /**
     * The total is passed on unclamped, so it can be nonzero here even when snapshot would report
     * it as zero.
     */
    @Override 
    public synchronized long total() {
     final TimedGaugeEntry tge = gauge.reader();
     
     return tge.total();
    }
    
    @Override
    public synchronized long weight() {
     final TimedGaugeEntry tge = gauge.reader();
     final long now = tge.weight();
     if (now >= 0)
      return now;
     
     /* Clamped to zero on underflow of the gauge. */
     return 0;
    }
    
    @Override
    public synchronized void snapshot(Snapshot data)
    {
        assert data != null;
         
        TimedGaugeEntry tge = gauge.reader();
        tge.snapshot(data);
        
        /* The weight can go below zero: clamp it. */
        if (data.weight < 0L) 
         data.weight = 0L;
     
         /* Con peso zero si azzera anche il totale. */
        if (data.weight == 0L && data.total != 0L) 
         data.total = 0L;
    }
}
