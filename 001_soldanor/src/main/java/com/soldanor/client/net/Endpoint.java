package com.soldanor.client.net;

/** A host (and port) that a client names for its session. */
public final class Endpoint {
    public final String host;
    public final int port;

    public Endpoint(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        return port > 0 ? host + ":" + port : host;
    }
}
