/*
 * Describes a connection's endpoint; snapshot and copyOf freeze it into a ConnectionSnapshot that
 * holds the values read at call time.
 */
package com.soldanor.session.client;

import com.soldanor.util.MimeType;

import java.net.InetAddress;

public interface ConnectionInfo {

    default ConnectionInfo snapshot() {
        return ConnectionInfo.copyOf(this);
    }

    InetAddress getAddress();

    int getPort();

    int getLocalPort();

    MimeType getChannel();

    boolean isSecure();

    Stoppable getOptions();

    static ConnectionInfo copyOf(ConnectionInfo original) {
        return new ConnectionSnapshot(original);
    }
}
