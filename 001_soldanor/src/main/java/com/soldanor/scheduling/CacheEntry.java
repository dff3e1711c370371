package com.soldanor.scheduling;

import java.util.LinkedList;

/** The state of one message sequence of a session: the last number served and the messages waiting. */
class CacheEntry {

    String itemName;
    int lastSequence;
    /** A message of the sequence is being served, or a drain is scheduled. */
    boolean processing;
    /** The message being served was taken in sequence, so the last number advances after it. */
    boolean dispatched;
    private LinkedList<PendingUpdate> pending;

    static LinkedList<PendingUpdate> getPending(CacheEntry entry) {
        return entry.pending;
    }

    static void setPending(CacheEntry entry, LinkedList<PendingUpdate> pending) {
        entry.pending = pending;
    }
}
