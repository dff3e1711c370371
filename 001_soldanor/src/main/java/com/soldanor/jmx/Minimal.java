/*
 * A small JMX bean that always reports full JMX as disabled. Its shutdown starts a new
 * LoaderThread, and the constructor builds one that it never starts.
 */
package com.soldanor.jmx;

import com.soldanor.metrics.BasicMBean;

public class Minimal extends BasicMBean implements MinimalMBean {
    
    private Minimal() {
        new LoaderThread(null);
    }
    
    public static Minimal create() {
        return new Minimal();
    }
    
    @Override
    public Boolean getIsFullJMXEnabled() {
        return false;
    }
    
    @Override
    public void shutdown() {
        LoaderThread serverStopper = new LoaderThread(null);
        serverStopper.start();
    }
    
}
