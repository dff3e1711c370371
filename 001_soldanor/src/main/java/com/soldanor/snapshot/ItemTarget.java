package com.soldanor.snapshot;

import com.soldanor.handler.queue.Subscription;
import com.soldanor.init.Logger2;
import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.interfaces.data.IndexedItemEvent;
import com.soldanor.interfaces.data.ItemEvent;
import com.soldanor.interfaces.data.OldItemEvent;
import com.soldanor.interfaces.metadata.Mode;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The server side of one subscribed item: it turns the events of the data adapter into records
 * numbered in order, keeps the item's snapshot, and sends every record to the subscribers
 * counted in its RefCountedSet. A subscriber that comes later first gets the snapshot kept so
 * far, as snapshot records, then the records that follow.
 * <p>
 * The snapshot kept depends on the mode: MERGE keeps the latest value of every field, DISTINCT
 * the latest events (up to the snapshot length), COMMAND one row for each key, the latest one,
 * until a row whose command is the delete command removes its key; RAW keeps none.
 */
public class ItemTarget {

    private static final Logger2 log = Logger2.getLogger(ItemTarget.class.getName());

    private static final AtomicLong progressive = new AtomicLong();

    private static final ConcurrentHashMap<Long, ItemTarget> targets = new ConcurrentHashMap<>();

    private final String name;
    private final Mode mode;
    private final Subscription owner;
    private final SubscriptionTable table;
    private final TargetKey key;
    private final RefCountedSet subscribers = new RefCountedSet(16);
    private final int snapshotLength;
    private final String keyField;
    private final String commandField;
    private final String deleteCommand;

    private long sequence;
    private boolean snapshotComplete;
    private volatile boolean closed;
    private boolean lazy;

    private final LinkedHashMap<String, Object> merged = new LinkedHashMap<>();
    private final LinkedList<Map<String, Object>> events = new LinkedList<>();
    private final LinkedHashMap<String, Map<String, Object>> rows = new LinkedHashMap<>();

    /** A target of a MERGE, DISTINCT or RAW item; DISTINCT keeps up to snapshotLength events. */
    public ItemTarget(String name, Mode mode, Subscription owner, SubscriptionTable table, int snapshotLength) {
        this(name, mode, owner, table, snapshotLength, null, null, null);
    }

    /**
     * A target of a COMMAND item, whose rows are identified by the value of keyField and whose
     * commandField holds the command of each row.
     */
    public ItemTarget(String name, Subscription owner, SubscriptionTable table, String keyField, String commandField,
            String deleteCommand) {
        this(name, Mode.COMMAND, owner, table, 0, keyField, commandField, deleteCommand);
    }

    private ItemTarget(String name, Mode mode, Subscription owner, SubscriptionTable table, int snapshotLength,
            String keyField, String commandField, String deleteCommand) {
        this.name = name;
        this.mode = mode;
        this.owner = owner;
        this.table = table;
        this.snapshotLength = snapshotLength;
        this.keyField = keyField;
        this.commandField = commandField;
        this.deleteCommand = deleteCommand;
        this.snapshotComplete = (mode == Mode.RAW);
        this.key = new TargetKey(progressive.incrementAndGet());
        targets.put(key.id, this);
    }

    /** The target a data adapter's handle stands for, or null if it was closed. */
    static ItemTarget fromKey(TargetKey key) {
        return targets.get(key.id);
    }

    /** The handle to give the data adapter on subscription. */
    public TargetKey getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Whether the values of a record are made only when read. */
    public void setLazyPopulation(boolean lazyPopulation) {
        this.lazy = lazyPopulation;
    }

    public void close() {
        closed = true;
        targets.remove(key.id);
    }

    /** Adds a subscriber: it gets the snapshot kept so far, then all the records that follow. */
    public synchronized void subscribe(SubscriptionKey subscriber) {
        if (mode == Mode.MERGE) {
            if (!merged.isEmpty()) {
                subscriber.send(record(new LinkedHashMap<>(merged), true));
            }
        } else if (mode == Mode.DISTINCT) {
            for (Map<String, Object> event : events) {
                subscriber.send(record(event, true));
            }
        } else if (mode == Mode.COMMAND) {
            for (Map<String, Object> row : rows.values()) {
                subscriber.send(record(row, true));
            }
        }
        if (snapshotComplete && mode != Mode.RAW && mode != Mode.MERGE) {
            subscriber.send(new DefaultItemSubscription(null, sequence, mode));
        }
        subscribers.retain(subscriber);
    }

    /** Removes a subscriber; false if it was not there. */
    public synchronized boolean unsubscribe(SubscriptionKey subscriber) {
        return subscribers.release(subscriber);
    }

    public boolean hasSubscribers() {
        return !subscribers.isEmpty();
    }

    /** The first declaration of a field wins; a later different one is logged and ignored. */
    public void declareFieldDiffOrder(Map<String, DiffAlgorithm[]> fields) {
        for (Map.Entry<String, DiffAlgorithm[]> e : fields.entrySet()) {
            DiffAlgorithm[] previous = table.resolveDiff(e.getKey(), e.getValue());
            if (previous != null) {
                log.warn("Diff order " + Arrays.toString(e.getValue()) + " for field " + e.getKey() + " of item " + name
                        + " ignored, kept " + Arrays.toString(previous));
            }
        }
    }

    public void update(ItemEvent event, boolean isSnapshot) {
        ItemEventAdapter values = new ItemEventAdapter(event);
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (Iterator i = event.getNames(); i.hasNext();) {
            String field = (String) i.next();
            map.put(field, values.getFieldValue(field));
        }
        updateMap(map, isSnapshot);
    }

    public synchronized void updateOld(OldItemEvent event, boolean isSnapshot) {
        if (!accept(isSnapshot)) {
            return;
        }
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (Enumeration e = event.getNames(); e.hasMoreElements();) {
            String field = (String) e.nextElement();
            map.put(field, event.getValue(field));
        }
        dispatch(new EnumerationRecord(owner, ++sequence, isSnapshot, mode, event, table, null, event.getNames()), map,
                isSnapshot);
    }

    public synchronized void updateMap(Map event, boolean isSnapshot) {
        if (!accept(isSnapshot)) {
            return;
        }
        LinkedHashMap<String, Object> map = new LinkedHashMap<>(event);
        dispatch(new MapRecord(owner, ++sequence, isSnapshot, mode, null, table, map), map, isSnapshot);
    }

    public synchronized void updateIndexed(IndexedItemEvent event, boolean isSnapshot) {
        if (!accept(isSnapshot)) {
            return;
        }
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i <= event.getMaximumIndex(); i++) {
            String field = event.getName(i);
            if (field != null) {
                map.put(field, event.getValue(i));
            }
        }
        dispatch(new IndexedItemRecord(owner, event, table, ++sequence, isSnapshot, mode), map, isSnapshot);
    }

    /** Closes the snapshot: the subscribers get the end-of-snapshot record. */
    public synchronized void endOfSnapshot() {
        if (snapshotComplete) {
            return;
        }
        snapshotComplete = true;
        if (mode != Mode.MERGE) {
            subscribers.sendTo(new DefaultItemSubscription(null, ++sequence, mode));
        }
    }

    /** Empties the snapshot: the subscribers get a record that clears theirs. */
    public synchronized void clearSnapshot() {
        merged.clear();
        events.clear();
        rows.clear();
        subscribers.sendTo(new CompositeRecord(null, ++sequence, mode, new RecordBase[0]));
    }

    /** A snapshot event after the snapshot was closed is refused; the first real-time one closes it. */
    private boolean accept(boolean isSnapshot) {
        if (closed) {
            return false;
        }
        if (isSnapshot && snapshotComplete && mode != Mode.MERGE) {
            log.warn("Snapshot event for item " + name + " after the end of its snapshot ignored");
            return false;
        }
        if (!isSnapshot && !snapshotComplete) {
            endOfSnapshot();
        }
        return true;
    }

    private void dispatch(RecordBase record, Map<String, Object> values, boolean isSnapshot) {
        record.setLazyPopulation(lazy);
        if (!lazy) {
            if (record instanceof ItemsBase) {
                ((ItemsBase) record).fill(false);
            } else {
                record.populate(false);
            }
        }
        keep(values, isSnapshot);
        subscribers.sendTo(record);
    }

    private void keep(Map<String, Object> values, boolean isSnapshot) {
        if (mode == Mode.MERGE) {
            merged.putAll(values);
            if (isSnapshot) {
                snapshotComplete = true;
            }
        } else if (mode == Mode.DISTINCT) {
            events.addLast(values);
            while (events.size() > snapshotLength) {
                events.removeFirst();
            }
        } else if (mode == Mode.COMMAND) {
            Object k = values.get(keyField);
            if (k == null) {
                log.warn("Row with no key for item " + name + ": " + values);
                return;
            }
            String rowKey = asText(k).toString();
            Object command = asText(values.get(commandField));
            if (deleteCommand != null && deleteCommand.equals(command)) {
                rows.remove(rowKey);
            } else {
                Map<String, Object> row = rows.get(rowKey);
                if (row == null) {
                    rows.put(rowKey, new LinkedHashMap<>(values));
                } else {
                    row.putAll(values);
                }
            }
        }
    }

    /** A value given as bytes, as the text it encodes; any other value as it is. */
    private static Object asText(Object value) {
        return value instanceof byte[] ? new String((byte[]) value, java.nio.charset.StandardCharsets.UTF_8) : value;
    }

    private RecordBase record(Map<String, Object> values, boolean isSnapshot) {
        RecordBase r = new MapRecord(owner, sequence, isSnapshot, mode, null, table, new LinkedHashMap<>(values));
        ((ItemsBase) r).fill(false);
        return r;
    }

    @Override
    public String toString() {
        return name + key;
    }
}
