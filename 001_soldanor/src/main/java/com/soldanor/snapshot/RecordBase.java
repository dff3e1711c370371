package com.soldanor.snapshot;

import com.soldanor.data.source.ItemHandle;
import com.soldanor.data.store.FieldValue;
import com.soldanor.delivery.snapshot.DiffSource;
import com.soldanor.handler.queue.Subscription;
import com.soldanor.interfaces.metadata.Mode;

/**
 * One update of an item on its way to the clients: its owner, its sequence number, whether it
 * belongs to the snapshot, its mode and its field values. The values are made from the raw event
 * either all at once (populate) or, with lazyPopulation, field by field when first read.
 */
public abstract class RecordBase implements FieldValues {

    /** Cached in place of a field that has no value, so that the event is not asked again. */
    protected static final FieldValue nullMarker = new FieldValue(null, null);

    /** Whether values are made only when read. */
    protected boolean lazyPopulation;

    private final Subscription subscription;
    private final long sequence;
    private final boolean snapshot;
    private final Mode mode;
    private Object attachment;

    protected RecordBase(Subscription subscription, long sequence, boolean snapshot, Mode mode) {
        this.subscription = subscription;
        this.sequence = sequence;
        this.snapshot = snapshot;
        this.mode = mode;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    /** The progressive number the record was given by its item. */
    public long getSequence() {
        return sequence;
    }

    public boolean isSnapshot() {
        return snapshot;
    }

    public Mode getMode() {
        return mode;
    }

    public void setLazyPopulation(boolean lazy) {
        lazyPopulation = lazy;
    }

    /** An object attached to the record by who delivers it. */
    public Object getValue() {
        return attachment;
    }

    public void setValue(Object value) {
        attachment = value;
    }

    /** The value of a field, or null if the record has no value for it. */
    public DiffSource getValue(String field) {
        return null;
    }

    @Override
    public FieldValue field(String name) {
        DiffSource value = getValue(name);
        if (value instanceof FieldValue) {
            return (FieldValue) value;
        }
        return new FieldValue(value == null ? null : value.getValue(), null);
    }

    /** The table that gives the metadata of the record's fields. */
    public SubscriptionTable getTable() {
        return getOwner();
    }

    public SubscriptionTable getOwner() {
        return getTable();
    }

    /** What the record was made against; checkOwner compares it with the current one. */
    public Object getSource() {
        return getTable();
    }

    public void checkOwner(Object currentSource) {
    }

    /** Makes the values of all the fields; with checkOnly, a value of a wrong type is refused. */
    public void populate(boolean checkOnly) {
    }

    /** Makes the values again against the current metadata of the fields. */
    public void refresh(boolean isFull) {
    }

    public ItemHandle lookupItem(String name) {
        return null;
    }

    /**
     * Makes the value of a field. A value must be a String or a byte[]: any other is refused,
     * by an exception with checkOnly, otherwise by a null result (the field then has no value).
     */
    protected FieldValue buildValue(Object o, ResolvedEntry entry, boolean checkOnly) {
        if (o == null || o instanceof String || o instanceof byte[]) {
            return new FieldValue(o, entry);
        }
        if (checkOnly) {
            throw new IllegalArgumentException(o.getClass().getName());
        }
        return null;
    }

    public String idString() {
        return "#" + sequence;
    }

    /** A description for the log. */
    public String describe() {
        return getClass().getSimpleName() + idString() + (snapshot ? "(snapshot)" : "") + " " + this;
    }
}
