package com.soldanor.core.io;

import com.soldanor.util.Attributes;

/** The connection that a request came on: its peer and the listener (client side) that took it. */
public class Transport {
    /** The peer of the connection. */
    public static class Remote {
        private final String host;
        private final int port;
        private final Attributes attributes;

        public Remote(String host, int port, Attributes attributes) {
            this.host = host;
            this.port = port;
            this.attributes = attributes != null ? attributes : new Attributes();
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public Attributes getRemoteAttributes() {
            return attributes;
        }
    }

    /** The listener the connection came on. */
    public static class Client {
        public final String name;

        public Client(String name) {
            this.name = name;
        }
    }

    private final Remote remote;
    private final Client client;

    public Transport(Remote remote, Client client) {
        this.remote = remote;
        this.client = client;
    }

    public Remote getRemote() {
        return remote;
    }

    public Client getClient() {
        return client;
    }

    @Override
    public String toString() {
        return client.name + " " + remote.getHost() + ":" + remote.getPort();
    }
}
