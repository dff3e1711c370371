/*
 * Turns subscription events into Resource gauge changes: added subscriptions increment the
 * subscription gauge, removed or failed ones decrement it, and update start and end open and close
 * an update on the snapshot gauge.
 */
package com.soldanor.jmx;

import com.soldanor.session.subscription.Subscription;
import com.soldanor.snapshot.SnapshotEventListener;

/**
 * Helper class to get notifications about a Resource MBean. 
 */ 
class ResourceEventListener implements SnapshotEventListener
{
    final Resource resource;
    
    ResourceEventListener(Resource resource)
    {
        this.resource = resource;
    }
    
    @Override
    public void onUpdateEnded(Subscription sub) 
    {
        Resource.snapshotGauge(resource).endUpdate();
    }


    @Override
    public void onRemoved(Subscription sub)
    {
        Resource.subscriptionGauge(resource).decrement();
    }


    @Override
    public void onFailed(Subscription sub)
    {
        // Failure counts down just like removal, so an added subscription leaves the gauge
        // balanced either way.
        Resource.subscriptionGauge(resource).decrement();
    }


    @Override
    public void onAdded(Subscription sub)
    {
        Resource.subscriptionGauge(resource).increment();
    }


    @Override
    public void onUpdateStarted(Subscription sub)
    {
        Resource.snapshotGauge(resource).beginUpdate();
    }
}
