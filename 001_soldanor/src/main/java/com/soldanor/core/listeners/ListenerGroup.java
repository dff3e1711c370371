package com.soldanor.core.listeners;

import com.soldanor.scheduler.ConnectionHost;

/** A listener together with the pool that runs the TLS handshakes of its connections. */
public class ListenerGroup {
    private final Object listener;
    private final ConnectionHost host;

    public ListenerGroup(Object listener, ConnectionHost host) {
        this.listener = listener;
        this.host = host;
    }

    public Object getListener() {
        return listener;
    }

    public ConnectionHost getHost() {
        return host;
    }
}
