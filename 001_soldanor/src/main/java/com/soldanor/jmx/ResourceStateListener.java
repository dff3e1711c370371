/*
 * Drives a Resource's gauges and counters from state callbacks: reset opens an update on the
 * overall gauge, handleCode opens one on the gauge matching its code, and setTriple records the
 * outcome, feeds the counters and closes the overall update.
 */
package com.soldanor.jmx;

import com.soldanor.protocol.Listener;

/**
 * Helper class to get notifications about a Resource MBean. 
 */ 
class ResourceStateListener implements Listener
{
    final Resource resource;
    
    
    ResourceStateListener(Resource resource)
    {
        this.resource = resource;
    }
    
    
    @Override
    public void reset(
        )
    {
        Resource.overallGauge(resource).beginUpdate();
    }
    

    /** Codes 1 to 4 select a gauge to update; code 5 has none. */
    @Override
    public void handleCode(
        int code)
    {
        if (code == 2)
        {
            Resource.clientGauge(resource).beginUpdate();
        }
        else if (code == 3)
        {
            Resource.commandGauge(resource).beginUpdate();
        }
        else if (code == 1)
        {
            Resource.threadGauge(resource).beginUpdate();
        }
        else if (code == 4)
        {
            Resource.socketGauge(resource).beginUpdate();
        }
        else
        {
            // Assertions run only when enabled, so other codes otherwise pass with no effect.
            assert code == 5;
        }
    }


    @Override
    public void setRange(
        int which, 
        int range)
    {
        assert which == 3;
        assert range >= 1;

        // Both gauges get range minus one, so the asserted minimum of 1 yields 0; for example a
        // range of 5 sets both to 4.
        Resource.overallGauge(resource).setRange(range - 1);
        Resource.commandGauge(resource).setRange(range - 1);
    }


    @Override
    public void setTriple(
        int which, 
        int curv, 
        int prevv)
    {
        if (which == 3)
        {
            // Raising zero to one keeps the overall value curv - 1 from going negative; for curv 4
            // the command gauge shows 4 and the overall gauge 3.
            if (curv == 0)
                curv = 1;
            assert prevv <= curv;
        }
        else
        {
            assert curv == 0;
        }

        if (which == 2)
        {
            Resource.clientGauge(resource).endUpdate();
        }
        else if (which == 3)
        {
            Resource.commandGauge(resource).setCurrent(curv);
            Resource.overallGauge(resource).setCurrent(curv - 1);
        }
        else if (which == 1)
        {
            Resource.threadGauge(resource).endUpdate();
        }
        else if (which == 4)
        {
            Resource.socketGauge(resource).endUpdate();
        }
        else if (which != 5)
        {
            // Only which 0 reaches the default counter; which 5 updates no gauge in this chain.
            assert which == 0;
            Resource.defaultCounter(resource).addOne();
        }

        // negative values of prevv are special markers
        if (prevv == -3)
        {
            assert which == 1 || which == 2;
            Resource.rejectedCounter(resource).addOne();
        }
        else if (prevv == -1)
        {
            if (which == 3)
                Resource.excessCounter(resource).add(curv);
            else if (which != 0)
                Resource.excessCounter(resource).addOne();
        }
        else if (which == 3 && prevv < curv)
        {
            // Only growth is counted: prevv 2 and curv 5 add 3 to the excess counter, while prevv
            // equal to curv adds nothing.
            Resource.excessCounter(resource).add(curv - prevv);
        }

        // Runs on every path, closing the overall update opened by reset.
        Resource.overallGauge(resource).endUpdate();
    }
}
