package com.soldanor.listener;

/** The monitoring view of a listener. */
public interface ListenerAdapterMBean {
    String getName();

    int getPort();

    /** The connections open on the listener. */
    int getLoad();

    boolean isClosed();
}
