package com.soldanor.delivery.snapshot;

import com.soldanor.snapshot.RecordBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The records of a COMMAND item waiting for delivery, in the order they came. After a record of
 * a key is sent, the key may be put on hold until a due time (hold): the records of a held key
 * wait, the others go ahead of them; the records of one key always keep their order. release()
 * lifts every hold. With conflation, a record that comes for a key whose last waiting record is
 * of the same type replaces it; the replaced records are counted as early (earlyCount).
 */
public class SnapshotQueue {

    private static final class Entry {
        final RecordBase record;
        final String key;

        Entry(RecordBase record, String key) {
            this.record = record;
            this.key = key;
        }
    }

    private final boolean conflate;

    private final LinkedList<Entry> entries = new LinkedList<>();

    /** Held keys and the time each is held until. */
    private final Map<String, Long> holds = new HashMap<>();

    private int early;

    public SnapshotQueue(boolean conflate) {
        this.conflate = conflate;
    }

    private static boolean isMarker(RecordBase record) {
        return record == SnapshotSubscription.endOfSnapshotMarker || record == SnapshotSubscription.clearSnapshotMarker;
    }

    public void add(RecordBase record) {
        String key = isMarker(record) ? null : SnapshotSubscription.keyOf(record);
        if (conflate && key != null && !record.isSnapshot()) {
            Iterator<Entry> it = entries.descendingIterator();
            while (it.hasNext()) {
                Entry e = it.next();
                if (isMarker(e.record)) {
                    break;
                }
                if (Objects.equals(e.key, key)) {
                    if (!e.record.isSnapshot()
                            && Objects.equals(SnapshotSubscription.typeOf(e.record), SnapshotSubscription.typeOf(record))) {
                        it.remove();
                        early++;
                    }
                    break;
                }
            }
        }
        entries.addLast(new Entry(record, key));
    }

    /** A queue that starts again empty, as the records waiting are superseded; holds stay. */
    public SnapshotQueue rebuild() {
        SnapshotQueue q = new SnapshotQueue(conflate);
        q.holds.putAll(holds);
        return q;
    }

    /** Whether no record waits. */
    public boolean isIdle() {
        return entries.isEmpty();
    }

    /** Whether some record waits because its key is held. */
    public boolean isOverdue() {
        for (Entry e : entries) {
            if (e.key != null && holds.containsKey(e.key)) {
                return true;
            }
        }
        return false;
    }

    private boolean isFree(Entry e, long now, Set<String> passed) {
        if (e.key == null) {
            // a marker or a record without key goes in its turn only
            return passed.isEmpty();
        }
        if (passed.contains(e.key)) {
            return false;
        }
        Long due = holds.get(e.key);
        return due == null || due <= now;
    }

    private Entry find(long now, boolean remove) {
        Set<String> passed = new HashSet<>();
        Iterator<Entry> it = entries.iterator();
        while (it.hasNext()) {
            Entry e = it.next();
            if (isFree(e, now, passed)) {
                if (remove) {
                    it.remove();
                }
                return e;
            }
            if (e.key == null) {
                return null;
            }
            passed.add(e.key);
        }
        return null;
    }

    /** The next record that may be sent at the given time, or null. */
    public RecordBase peek(long now) {
        Entry e = find(now, false);
        return e == null ? null : e.record;
    }

    /** Takes out the next record that may be sent at the given time, or null. */
    public RecordBase poll(long now) {
        Entry e = find(now, true);
        return e == null ? null : e.record;
    }

    /** Lifts every hold. */
    public void release() {
        holds.clear();
    }

    /** Records replaced by newer ones since the last consumeEarly. */
    public int earlyCount() {
        return early;
    }

    public void consumeEarly(int count) {
        early -= count;
    }

    /** The number of records waiting. */
    public int size() {
        return entries.size();
    }

    public int count() {
        return entries.size();
    }

    /** The number of distinct keys with records waiting. */
    public int keyCount() {
        Set<String> keys = new HashSet<>();
        for (Entry e : entries) {
            if (e.key != null) {
                keys.add(e.key);
            }
        }
        return keys.size();
    }

    /** The earliest due time of a held key that has records waiting, or 0 if none. */
    public long nextTime() {
        long next = 0L;
        for (Entry e : entries) {
            Long due = e.key == null ? null : holds.get(e.key);
            if (due != null && (next == 0L || due < next)) {
                next = due;
            }
        }
        return next;
    }

    /**
     * Holds a key until the given time; a time of 0 lifts its hold. A null key with time 0
     * lifts every hold.
     */
    public void hold(String key, long due) {
        if (key == null) {
            if (due == 0L) {
                holds.clear();
            }
            return;
        }
        if (due == 0L) {
            holds.remove(key);
        } else {
            holds.put(key, due);
        }
    }
}
