package com.soldanor.events;

import com.soldanor.interfaces.metadata.Mode;

import java.util.Map;

/** Closes the snapshot of an item: it belongs to the snapshot. */
public class SnapshotEndEvent extends UpdateEvent {
    public SnapshotEndEvent(Map<String, String> fields, long sequence, Mode mode) {
        super(fields, sequence, mode, true);
    }
}
