package com.soldanor.session.scheduling;

import com.soldanor.session.client.ConnectionInfo;

/** Told of the life of a client's connection. */
public interface ConnectionListener {
    void onConnecting();

    void onConnected(ConnectionInfo conninfo, ConnectionState cstate);

    /** The connection moved: the new one and its state, and the old ones (null if none). */
    void onRedirect(ConnectionInfo conninfo, ConnectionInfo oldconn, ConnectionState cstate, ConnectionState oldstate);

    void onDisconnecting(boolean waitToDisc, boolean frc2, boolean setup);

    void onDisconnected();
}
