package com.soldanor.snapshot;

import com.soldanor.data.store.FieldValue;
import com.soldanor.delivery.snapshot.DiffSource;
import com.soldanor.handler.queue.Subscription;
import com.soldanor.interfaces.metadata.Mode;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Record whose values are kept by field name, in the order they were added. With lazy
 * population the values are made on the first read.
 */
public abstract class ItemsBase extends ValueRecord {

    private final LinkedHashMap<String, FieldValue> items = new LinkedHashMap<>();

    /** The position of each field among the item's fields, or null. */
    private final HashMap<String, Integer> positions;

    private final Object tag;

    private boolean populated;

    protected ItemsBase(Subscription subscription, long time, boolean snapshot, Mode mode,
            HashMap<String, Integer> positions, SubscriptionTable table, Object tag) {
        super(subscription, time, snapshot, mode, table);
        this.positions = positions;
        this.tag = tag;
    }

    static void addField(ItemsBase record, String field, Object value, boolean checkOnly) {
        FieldValue v = record.createValue(value, field, checkOnly);
        record.items.put(field, v == null ? nullMarker : v);
    }

    static Map<String, FieldValue> itemsOf(ItemsBase record) {
        return record.items;
    }

    /** The position of a field among the item's fields, or -1. */
    public int positionOf(String field) {
        Integer p = positions == null ? null : positions.get(field);
        return p == null ? -1 : p;
    }

    /**
     * Makes the values of the given fields again against the table, so that they follow the
     * metadata declared since; with isFull the fields with no value are dropped too.
     */
    void applyUpdate(Map<String, FieldValue> values, SubscriptionTable table, boolean isFull) {
        for (Map.Entry<String, FieldValue> e : new LinkedHashMap<>(values).entrySet()) {
            FieldValue old = e.getValue();
            if (old == nullMarker || old.getRaw() == null) {
                if (isFull) {
                    values.remove(e.getKey());
                }
                continue;
            }
            values.put(e.getKey(), buildValue(old.getRaw(), table.getOrCreate(e.getKey()), false));
        }
    }

    @Override
    public void refresh(boolean isFull) {
        applyUpdate(items, getTable(), isFull);
    }

    /** Makes the values, once: populate can walk its event only once. */
    synchronized void fill(boolean checkOnly) {
        if (!populated) {
            populated = true;
            populate(checkOnly);
        }
    }

    @Override
    public DiffSource getValue(String field) {
        fill(false);
        FieldValue v = items.get(field);
        return v == nullMarker ? null : v;
    }

    /** The names of the fields the record carries. */
    public Iterable<String> fieldNames() {
        fill(false);
        return items.keySet();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
