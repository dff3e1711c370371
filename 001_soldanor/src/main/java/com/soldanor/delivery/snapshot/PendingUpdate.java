package com.soldanor.delivery.snapshot;

import com.soldanor.snapshot.RecordBase;

/** An update of a subscription held back from a round, to be sent in a later one. */
public class PendingUpdate {

    final SnapshotSubscription subscription;
    final RecordBase record;

    public PendingUpdate(SnapshotSubscription subscription, RecordBase record) {
        this.subscription = subscription;
        this.record = record;
    }

    public SnapshotSubscription getSubscription() {
        return subscription;
    }

    public RecordBase getRecord() {
        return record;
    }
}
