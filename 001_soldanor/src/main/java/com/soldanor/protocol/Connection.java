package com.soldanor.protocol;

/** A connection that the connection filters are checked against. */
public interface Connection {

    /** The session that the connection carries, or null while it carries none. */
    Session session();

    /** The session of a connection, as the filters see it. */
    interface Session {

        /** The handshake that opened the session, or null if it made none. */
        Handshake handshake();
    }
}
