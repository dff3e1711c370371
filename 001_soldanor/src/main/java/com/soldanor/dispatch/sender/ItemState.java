package com.soldanor.dispatch.sender;

import com.soldanor.events.UpdateEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The pending updates of an item, in arrival order, one per key: an update of a key whose previous update is still
 * pending takes its place (the older one is then represented by it). A key that has just been sent waits until the
 * deadline set by {@link #schedule} before its next update may go.
 */
class ItemState {
    private static final class Slot {
        final String key;
        UpdateEvent update;

        Slot(String key, UpdateEvent update) {
            this.key = key;
            this.update = update;
        }
    }

    private final boolean considerTimeouts;
    private final List<Slot> slots = new ArrayList<>();
    private final Map<String, Slot> mergeable = new HashMap<>();
    private final Map<String, Long> deadlines;
    private final Set<String> keys;
    // updates replaced by later ones and not yet reported
    private int represented;

    ItemState(boolean considerTimeouts) {
        this(considerTimeouts, new HashMap<>(), new HashSet<>());
    }

    private ItemState(boolean considerTimeouts, Map<String, Long> deadlines, Set<String> keys) {
        this.considerTimeouts = considerTimeouts;
        this.deadlines = deadlines;
        this.keys = keys;
    }

    void add(UpdateEvent update) {
        if (update == ThrottledUpdateSender.endOfSnapshotMarker || update == ThrottledUpdateSender.clearSnapshotMarker) {
            slots.add(new Slot(null, update));
            if (update == ThrottledUpdateSender.clearSnapshotMarker) {
                mergeable.clear();
            }
            return;
        }
        String key = ThrottledUpdateSender.extractKey(update);
        keys.add(key);
        if (update.isSnapshot()) {
            slots.add(new Slot(key, update));
            return;
        }
        Slot slot = mergeable.get(key);
        if (slot != null) {
            slot.update = update;
            represented++;
            return;
        }
        slot = new Slot(key, update);
        slots.add(slot);
        mergeable.put(key, slot);
    }

    /** A state without the pending updates, whose keys keep their deadlines. */
    ItemState cleared() {
        return new ItemState(considerTimeouts, deadlines, keys);
    }

    private Slot first(long now) {
        for (Slot slot : slots) {
            if (slot.key == null) {
                return slot;
            }
            Long deadline = deadlines.get(slot.key);
            if (deadline == null || deadline <= now) {
                return slot;
            }
        }
        return null;
    }

    /** Whether nothing may be sent now. */
    boolean isBlocked() {
        return first(System.currentTimeMillis()) == null;
    }

    boolean hasPendingData() {
        return !slots.isEmpty();
    }

    /** The first update that may be sent at the given time, or null. */
    UpdateEvent peek(long now) {
        Slot slot = first(now);
        return slot == null ? null : slot.update;
    }

    /** Takes the first update that may be sent at the given time, or null. */
    UpdateEvent poll(long now) {
        Slot slot = first(now);
        if (slot == null) {
            return null;
        }
        slots.remove(slot);
        if (slot.key != null && mergeable.get(slot.key) == slot) {
            mergeable.remove(slot.key);
        }
        return slot.update;
    }

    /** The periodic timeout: when timeouts count, the waiting keys are let go; else the past deadlines are dropped. */
    void onTimeout() {
        if (considerTimeouts) {
            deadlines.clear();
            return;
        }
        long now = System.currentTimeMillis();
        Iterator<Long> it = deadlines.values().iterator();
        while (it.hasNext()) {
            if (it.next() <= now) {
                it.remove();
            }
        }
    }

    int getRepresentedCount() {
        return represented;
    }

    void consume(int count) {
        represented -= count;
    }

    int getPendingCount() {
        return slots.size();
    }

    int getQueuedCount() {
        return slots.size();
    }

    int getItemCount() {
        return keys.size();
    }

    /** The key may send again at the deadline (0: at once). */
    void schedule(String key, long deadline) {
        if (key == null) {
            return;
        }
        if (deadline <= 0) {
            deadlines.remove(key);
        } else {
            deadlines.put(key, deadline);
        }
    }

    /** The earliest deadline of the pending keys when all of them must wait, or 0. */
    long getNextDeadline() {
        long next = 0;
        long now = System.currentTimeMillis();
        for (Slot slot : slots) {
            Long deadline = slot.key == null ? null : deadlines.get(slot.key);
            if (deadline == null || deadline <= now) {
                return 0;
            }
            if (next == 0 || deadline < next) {
                next = deadline;
            }
        }
        return next;
    }
}
