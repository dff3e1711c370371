package com.soldanor.snapshot;

/** A subscriber of an item's records, as counted by RefCountedSet; equal keys are one subscriber. */
public interface SubscriptionKey {
    /** Takes a record of the item. */
    void send(RecordBase record);

    /** Whether the subscriber takes the records as a stream (rather than by polling). */
    boolean isStreaming();

    String getName();
}
