/*
 * Receives a Load's timing callbacks and discards them, both single ticks and batches, so nothing
 * is recorded.
 */
package com.soldanor.jmx;

import com.soldanor.scheduler.TaskListener2;

class NullLoadListener implements TaskListener2
{
    final Load load;
    
    NullLoadListener(Load load)
    {
        this.load = load;
    }


    @Override
    public void onTick(
        long us)
    {
        // ignore
    }


    @Override
    public void onTicks(
        int howMany, 
        long hisToll)
    {
        // ignore
    }
}
