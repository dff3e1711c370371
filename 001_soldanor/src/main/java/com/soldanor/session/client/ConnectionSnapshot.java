/*
 * Immutable copy of a ConnectionInfo, read once in the constructor, so later changes in the source
 * don't reach it.
 */
package com.soldanor.session.client;

import com.soldanor.util.MimeType;
import com.soldanor.init.Counter;
import com.soldanor.init.Flags;

import java.net.InetAddress;

class ConnectionSnapshot implements ConnectionInfo {
    private final InetAddress address;
    private final int port;
    private final int localPort;
    private final MimeType channel;
    private final boolean secure;
    private final Stoppable options;

    @Override
    public InetAddress getAddress() {
        return this.address;
    }

    @Override
    public int getPort() {
        return this.port;
    }

    @Override
    public int getLocalPort() {
        return this.localPort;

    }

    @Override
    public MimeType getChannel() {
        return this.channel;
    }

    @Override
    public boolean isSecure() {
        return this.secure;
    }

    @Override
    public Stoppable getOptions() {
        return this.options;
    }

    /**
     * Each getter of the source is called once, and the address, channel and options references it
     * returns are stored as they are.
     */
    public ConnectionSnapshot(ConnectionInfo original) {

        // The counting flag is read before any field is copied; when it was set, the shared
        // Counter goes up by one afterwards, from 4 to 5 for example.
        boolean counting = Flags.isCounting();
        this.address = original.getAddress();
        this.port = original.getPort();
        this.localPort = original.getLocalPort();
        this.channel = original.getChannel();
        this.secure = original.isSecure();
        this.options = original.getOptions();
        if (counting) Counter.set(Counter.get() + 1);
    }
}
