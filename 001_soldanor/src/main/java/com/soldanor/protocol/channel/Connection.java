package com.soldanor.protocol.channel;

/** A connection a session is bound to. */
public interface Connection {
    /** Whether the session is still bound to this connection. */
    boolean isBound();
}
