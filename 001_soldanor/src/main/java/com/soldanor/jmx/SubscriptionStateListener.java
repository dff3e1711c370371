/*
 * Keeps a Resource's connection gauges in step with connection events: connecting and connected
 * counts follow the connection state, secure and plain counts follow the connection info, and
 * onConnecting opens an update on the update gauge that onConnected closes. Redirects move counts
 * between gauges, and disconnect callbacks change nothing.
 */
package com.soldanor.jmx;

import com.soldanor.session.client.ConnectionInfo;
import com.soldanor.session.scheduling.ConnectionListener;
import com.soldanor.session.scheduling.ConnectionState;

/**
 * Helper class to get notifications about a Resource MBean. 
 */ 
class SubscriptionStateListener implements ConnectionListener
{
    final Resource resource;
    
    SubscriptionStateListener(Resource resource)
    {
        this.resource = resource;
    }
    
    
    @Override
    public void onConnecting()
    {
        Resource.connectionUpdateGauge(resource).beginUpdate();
    }


    @Override
    public void onConnected(
        ConnectionInfo conninfo, 
        ConnectionState cstate)
    {
        // With null info nothing is counted and the update opened by onConnecting stays open; the
        // assert fires only when assertions are enabled.
        if (conninfo != null)
        {
            assert cstate != null;
        
            if (cstate.isConnecting())
                Resource.connectingGauge(resource).increment();
            else
                Resource.connectedGauge(resource).increment();

            if (conninfo.isSecure())
                Resource.secureGauge(resource).increment();
            else
                Resource.plainGauge(resource).increment();

            Resource.connectionUpdateGauge(resource).endUpdate();
        }
        else
        {
            assert false;
        }
    }


    @Override
    public void onRedirect(
        ConnectionInfo conninfo, 
        ConnectionInfo oldconn, 
        ConnectionState cstate, 
        ConnectionState oldstate)
    {
        if (conninfo != null)
        {
            assert cstate != null;

            // Old-state and old-connection gauges are decremented only when given, so a redirect
            // with no previous values only adds.
            if (oldstate != null)
            {
                if (oldstate.isConnecting())
                    Resource.connectingGauge(resource).decrement();
                else
                    Resource.connectedGauge(resource).decrement();
            }

            // For example, a move from a plain connected link to a secure connecting one takes one
            // from plain and connected and adds one to secure and connecting.
            if (cstate.isConnecting())
                Resource.connectingGauge(resource).increment();
            else
                Resource.connectedGauge(resource).increment();

            if (oldconn != null)
            {
                if (oldconn.isSecure())
                    Resource.secureGauge(resource).decrement();
                else
                    Resource.plainGauge(resource).decrement();
            } 

            if (conninfo.isSecure())
                Resource.secureGauge(resource).increment();
            else
                Resource.plainGauge(resource).increment();
        }
    }

    
    @Override
    public void onDisconnecting(
        boolean waitToDisc, 
        boolean frc2, 
        boolean setup)
    {
        // ignore
    }

    
    @Override
    public void onDisconnected()
    {
        // ignore
    }
}
