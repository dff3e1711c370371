/*
 * Holds one update of an item: its field map, its sequence number, its mode and whether it belongs
 * to the snapshot. All four are fixed at construction, and field lookups go through getField.
 */
package com.soldanor.events;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.util.Value;

import java.util.Map;

/** An update of an item: its fields, its sequence number in the item's flow and its mode. */
public class UpdateEvent implements FieldContainer {
    private final Map<String, String> fields;
    private final long sequence;
    private final Mode mode;
    private final boolean snapshot;

    public UpdateEvent(Map<String, String> fields, long sequence, Mode mode) {
        // Updates built with this constructor are never part of the snapshot.
        this(fields, sequence, mode, false);
    }

    public UpdateEvent(Map<String, String> fields, long sequence, Mode mode, boolean snapshot) {
        this.fields = fields;
        this.sequence = sequence;
        this.mode = mode;
        this.snapshot = snapshot;
    }

    /**
     * Returns the sequence number, so the id and the sequence are always the same value.
     */
    public long getId() {
        return sequence;
    }

    public long getSequence() {
        return sequence;
    }

    public Mode getMode() {
        return mode;
    }

    public boolean isSnapshot() {
        return snapshot;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    @Override
    public Value getField(String name) {
        // A null field map and an absent name both give a Value built on null.
        return new Value(fields == null ? null : fields.get(name));
    }
}
