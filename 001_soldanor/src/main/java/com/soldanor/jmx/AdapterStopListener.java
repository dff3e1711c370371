package com.soldanor.jmx;

import com.soldanor.snapshot.StopListener;

/**
 * Stop listener attached to a data adapter monitored by JMX.
 */
class AdapterStopListener implements StopListener
{
    final DataAdapter adapter;
    
    AdapterStopListener(DataAdapter adapter)
    {
	this.adapter = adapter;
    }
    

    @Override
    public void onStarted()
    {
    }

    
    @Override
    public void onStopped()
    {
	DataAdapter.getStopSignal(adapter).release();
    }
}
