package com.soldanor.h.subscription;

import com.soldanor.core.ConfigException;
import com.soldanor.d.s.ItemEventCallback;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.map.ClientContext;
import com.soldanor.map.ItemUpdate;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One item of a table subscription. It takes the updates its data adapter sends for the item and
 * hands them to the table's callback, limited to the table's fields, at most one every
 * {@code periodMillis} (0: as they come). Updates that must wait are kept: in MERGE mode merged
 * into one, in the other modes queued, at most {@code maxUpdates} of them (0: no limit), the
 * oldest being dropped and counted as lost.
 */
public class Item {

    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "item-frequency");
        t.setDaemon(true);
        return t;
    });

    /** The name of an item, as the data adapter knows it. */
    public static final class Info {
        public final String name;

        Info(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** The least time between two updates of the item, in milliseconds (0: as they come). */
        public int getInterval() {
            return owner == null ? 0 : owner.periodMillis;
        }

        private Item owner;
    }

    private final Info info;
    private final ClientContext context;
    private final boolean snapshotAvailable;
    private final TableSubscription table;
    private volatile int maxUpdates;
    private volatile int periodMillis;

    private final Deque<Map<String, Object>> pending = new ArrayDeque<>();
    private long lastSent;
    private boolean flushScheduled;
    private long sent;
    private long lost;
    private long filtered;
    private AbstractSubscription live;

    public Item(String name, ClientContext context, boolean snapshotAvailable, TableSubscription table) {
        this.info = new Info(name);
        this.info.owner = this;
        this.context = context;
        this.snapshotAvailable = snapshotAvailable;
        this.table = table;
    }

    /** A copy of an item for another table, with the same name and limits. */
    public Item(Item orig, TableSubscription table) {
        this(orig.info.name, orig.context, orig.snapshotAvailable, table);
        this.maxUpdates = orig.maxUpdates;
        this.periodMillis = orig.periodMillis;
    }

    /** The same item under an interned name. */
    public Item(Item orig, String name) {
        this(name, orig.context, orig.snapshotAvailable, orig.table);
        this.maxUpdates = orig.maxUpdates;
        this.periodMillis = orig.periodMillis;
    }

    /** The id of the item: its name. */
    public String getId() {
        return info.name;
    }

    public Info getInfo() {
        return info;
    }

    public ClientContext getContext() {
        return context;
    }

    public boolean isSnapshotAvailable() {
        return snapshotAvailable;
    }

    public TableSubscription getTableSubscription() {
        return table;
    }

    public Mode getMode() {
        return table.getMode();
    }

    /**
     * Whether a field of the item (by its position) may be sent as a patch computed by the
     * algorithm: a RAW item keeps no previous values to patch.
     */
    public boolean allows(com.soldanor.data.fields.DiffAlgorithm algorithm, int fieldIndex) {
        return getMode() != Mode.RAW;
    }

    public void setMaxUpdates(int maxUpdates) {
        this.maxUpdates = maxUpdates;
    }

    public int getMaxUpdates() {
        return maxUpdates;
    }

    public void setPeriodMillis(int periodMillis) {
        this.periodMillis = periodMillis;
    }

    public int getPeriodMillis() {
        return periodMillis;
    }

    /** Takes the limits of the matching item of a table that replaces this one. */
    public void updateFrom(Item other) throws ConfigException {
        if (!info.name.equals(other.info.name) || snapshotAvailable != other.snapshotAvailable) {
            throw new ConfigException(other.info.name, true);
        }
        this.maxUpdates = other.maxUpdates;
        this.periodMillis = other.periodMillis;
    }

    /** Attaches the live subscription the delivery keeps for this item. */
    public synchronized void attach(AbstractSubscription subscription) {
        this.live = subscription;
    }

    /**
     * The live subscription of the item at the given position of its table; the counts of this
     * item's own deliveries are added to it.
     */
    public synchronized AbstractSubscription toSubscription(int index) {
        if (live == null) {
            return null;
        }
        return new LayeredSubscription(new SubscriptionContext(this, index, table.getItemGroup()), live,
                new Tally(sent, lost, filtered));
    }

    public synchronized Tally getCounts() {
        return new Tally(sent, lost, filtered);
    }

    /** An update from the data adapter. */
    public void onUpdate(Map event, boolean isSnapshot) {
        Map<String, Object> values = select(event);
        ItemUpdate now = null;
        synchronized (this) {
            if (!table.isActive() || table.isDisposed()) {
                filtered++;
                return;
            }
            long time = System.currentTimeMillis();
            int period = periodMillis;
            if (isSnapshot || period <= 0 || (pending.isEmpty() && time - lastSent >= period)) {
                lastSent = time;
                sent++;
                now = new ItemUpdate(info.name, indexInTable(), values, isSnapshot);
            } else {
                if (table.getMode() == Mode.MERGE && !pending.isEmpty()) {
                    pending.peekLast().putAll(values);
                    filtered++;
                } else {
                    pending.addLast(values);
                    int max = maxUpdates;
                    while (max > 0 && pending.size() > max) {
                        pending.removeFirst();
                        lost++;
                    }
                }
                if (!flushScheduled) {
                    flushScheduled = true;
                    timer.schedule(this::flush, Math.max(0, lastSent + period - time), TimeUnit.MILLISECONDS);
                }
            }
        }
        if (now != null) {
            deliver(now);
        }
    }

    private void flush() {
        ItemUpdate next = null;
        synchronized (this) {
            flushScheduled = false;
            if (pending.isEmpty()) {
                return;
            }
            if (!table.isActive() || table.isDisposed()) {
                pending.clear();
                return;
            }
            lastSent = System.currentTimeMillis();
            sent++;
            next = new ItemUpdate(info.name, indexInTable(), pending.removeFirst(), false);
            if (!pending.isEmpty()) {
                flushScheduled = true;
                timer.schedule(this::flush, Math.max(1, periodMillis), TimeUnit.MILLISECONDS);
            }
        }
        deliver(next);
    }

    private void deliver(ItemUpdate update) {
        ItemEventCallback callback = table.getCallback();
        if (callback != null) {
            callback.onItemUpdate(update);
        }
    }

    private Map<String, Object> select(Map event) {
        Map<String, Object> values = new LinkedHashMap<>();
        String[] fields = table.getFieldNames();
        if (fields == null) {
            return values;
        }
        for (int i = 0; i < fields.length; i++) {
            if (table.isFieldSubscribed(i) && event.containsKey(fields[i])) {
                values.put(fields[i], event.get(fields[i]));
            }
        }
        return values;
    }

    private int indexInTable() {
        Item[] items = table.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i] == this) {
                return i + 1;
            }
        }
        return 0;
    }
}
