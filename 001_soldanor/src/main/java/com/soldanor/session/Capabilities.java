package com.soldanor.session;

import com.soldanor.client.net.Endpoint;

/** What a client that creates a session says it can do: whether it has the capability, and the endpoint it names. */
public class Capabilities {
    /** A client that says nothing. */
    public static final Capabilities NONE = new Capabilities(false, null);

    private final boolean available;
    private final Endpoint endpoint;

    public Capabilities(boolean available, Endpoint endpoint) {
        this.available = available;
        this.endpoint = endpoint;
    }

    public boolean isAvailable() {
        return available;
    }

    /** The endpoint named, or null. */
    public Endpoint getEndpoint() {
        return endpoint;
    }
}
