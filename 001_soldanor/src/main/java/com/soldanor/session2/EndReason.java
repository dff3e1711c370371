package com.soldanor.session2;

/** Why a stream of a session ended: its creation, a poll, its length, a heartbeat, its expiry or a forced end. */
public enum EndReason {
    CREATE, POLL, LENGTH, HEARTBEAT, EXPIRY, FORCE
}
