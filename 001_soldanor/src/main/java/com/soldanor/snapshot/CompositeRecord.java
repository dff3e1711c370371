package com.soldanor.snapshot;

import com.soldanor.core.session.Subscriber;
import com.soldanor.interfaces.metadata.Mode;

/** A record standing for several records, sent together or one by one once expanded. */
public class CompositeRecord extends RecordBase {
    private final RecordBase[] parts;

    public CompositeRecord(Subscriber owner, long sequence, Mode mode, RecordBase[] parts) {
        super(owner, sequence, true, mode);
        this.parts = parts;
    }

    @Override
    public SubscriptionTable getTable() {
        return SubscriptionTable.DEFAULT;
    }

    /** The records this one stands for, in order, for a client that takes them one by one. */
    public RecordBase[] expand(Object schema) {
        return parts.clone();
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(parts);
    }
}
