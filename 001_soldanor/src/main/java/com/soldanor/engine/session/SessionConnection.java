package com.soldanor.engine.session;

import com.soldanor.core.io.Transport;
import com.soldanor.protocol.channel.Connection;

/** A connection bound to a session, until the session moves to another one or ends. */
public class SessionConnection implements Connection {
    private final Transport.Client client;
    private volatile boolean bound = true;

    public SessionConnection(Transport.Client client) {
        this.client = client;
    }

    public Transport.Client getClient() {
        return client;
    }

    @Override
    public boolean isBound() {
        return bound;
    }

    public void unbind() {
        bound = false;
    }
}
