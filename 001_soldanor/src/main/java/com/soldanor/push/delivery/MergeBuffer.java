package com.soldanor.push.delivery;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the current values of an item in MERGE mode (each update overwrites the fields it carries), numbered,
 * so that they can be delivered (as its snapshot, by a {@link PendingMerge}) to an output that starts later.
 */
class MergeBuffer {

    /** The current value of each field */
    private final HashMap values = new HashMap();
    /** Whether any update has come */
    private boolean pending;
    /** Whether the values have been cleaned for delivery */
    private boolean cleaned;
    /** The number taken by the last update */
    private long sequence;

    /** Merges the fields of an update into the values and numbers it. */
    synchronized long add(Map fields) {
        values.putAll(fields);
        pending = true;
        cleaned = false;
        return ++sequence;
    }

    static boolean isPending(MergeBuffer buffer) {
        return buffer.pending;
    }

    static HashMap getValues(MergeBuffer buffer) {
        return buffer.values;
    }

    static boolean isCleaned(MergeBuffer buffer) {
        return buffer.cleaned;
    }

    static void setCleaned(MergeBuffer buffer, boolean cleaned) {
        buffer.cleaned = cleaned;
    }

    static long getSequence(MergeBuffer buffer) {
        return buffer.sequence;
    }
}
