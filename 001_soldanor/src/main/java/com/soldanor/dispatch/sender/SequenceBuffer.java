package com.soldanor.dispatch.sender;

import com.soldanor.events.UpdateEvent;

import java.util.TreeMap;

/** Puts the updates of an item back in sequence order, from a first sequence number on. */
class SequenceBuffer {
    /** How many later updates may wait for a missing one before it is given up. */
    private static final int MAX_WAITING = 64;

    private final TreeMap<Long, UpdateEvent> waiting = new TreeMap<>();
    private long expected;

    SequenceBuffer(long first) {
        this.expected = first;
    }

    synchronized void add(UpdateEvent update) throws UpdateException {
        long sequence = update.getSequence();
        if (sequence < expected || waiting.containsKey(sequence)) {
            throw new UpdateException("Sequence " + sequence + " already received");
        }
        waiting.put(sequence, update);
    }

    /** The next update in sequence, or null while it has not arrived. */
    synchronized UpdateEvent next() throws UpdateException {
        UpdateEvent update = waiting.remove(expected);
        if (update != null) {
            expected++;
            return update;
        }
        if (waiting.size() > MAX_WAITING) {
            throw new UpdateException("Sequence " + expected + " missing");
        }
        return null;
    }

    /** Gives up the missing updates: goes on from the first one that arrived. */
    synchronized void skip() {
        if (!waiting.isEmpty()) {
            expected = waiting.firstKey();
        }
    }
}
