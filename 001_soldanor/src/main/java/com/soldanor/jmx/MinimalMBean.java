package com.soldanor.jmx;

/** The server bean of the reduced JMX mode: it tells whether full JMX is on, and stops the server. */
public interface MinimalMBean {
    Boolean getIsFullJMXEnabled();

    /** Stops the server process; the call returns at once. */
    void shutdown();
}
