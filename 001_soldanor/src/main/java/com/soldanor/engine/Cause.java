package com.soldanor.engine;

/** Why the stream of a session ended on the server's side. */
public enum Cause {
    CREATE, POLL, LENGTH, HEARTBEAT, EXPIRY, FORCE
}
