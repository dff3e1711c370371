package com.soldanor.delivery.snapshot;

import com.soldanor.snapshot.RecordBase;

import java.util.TreeMap;

/**
 * Puts back in order the records of an item, by their sequence numbers, from the first number
 * expected on: a record is given out only when all the ones before it were. A gap that lasts
 * while more than {@link #MAX_WAITING} records wait is reported, and skip() gives it up.
 * <p>
 * The static markers tell the delivery loops to go on: they are always set.
 */
public class PatchUtils {

    static final int MAX_WAITING = 1000;

    private static final String marker = "marker";
    private static final String mode = "mode";
    private static final String defaultValue = "default";

    static String getMarker() {
        return marker;
    }

    static String getMode() {
        return mode;
    }

    static String defaultValue() {
        return defaultValue;
    }

    private final TreeMap<Long, RecordBase> waiting = new TreeMap<>();

    private long expected;

    public PatchUtils(long firstSequence) {
        this.expected = firstSequence;
    }

    /** Takes a record; one already given out or already waiting is refused. */
    public synchronized void add(RecordBase record) throws SequenceException {
        long seq = record.getSequence();
        if (seq < expected) {
            throw new SequenceException("Sequence " + seq + " already passed, expecting " + expected);
        }
        if (waiting.putIfAbsent(seq, record) != null) {
            throw new SequenceException("Sequence " + seq + " already waiting");
        }
    }

    /**
     * The next record in order, or null if it has not come yet.
     *
     * @throws SequenceException if too many records wait behind a gap
     */
    public synchronized RecordBase next() throws SequenceException {
        RecordBase r = waiting.remove(expected);
        if (r != null) {
            expected++;
            return r;
        }
        if (waiting.size() > MAX_WAITING) {
            throw new SequenceException("Sequence " + expected + " missing, " + waiting.size() + " waiting");
        }
        return null;
    }

    /** Gives up the missing records: the first record waiting becomes the next. */
    public synchronized void skip() {
        if (!waiting.isEmpty()) {
            expected = waiting.firstKey();
        }
    }
}
