package com.soldanor.metrics;

/** Base of the server's MBeans. */
public abstract class BasicMBean {
    protected BasicMBean() {
    }
}
