package com.soldanor.proxy.socks;

import java.net.InetAddress;

/** The address of the client as told by the proxy in front of the server (PROXY protocol header). */
public class ProxiedAddress {
    private final InetAddress address;
    private final int port;

    public ProxiedAddress(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return address.getHostAddress() + ":" + port;
    }
}
