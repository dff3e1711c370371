package com.soldanor.listener;

/** The monitoring view of a listener. */
public interface ListenerAdapterMBean extends com.soldanor.jmx.ServerSocketMBean {
    String getName();

    int getPort();

    /** The connections open on the listener. */
    int getLoad();

    boolean isClosed();
}
