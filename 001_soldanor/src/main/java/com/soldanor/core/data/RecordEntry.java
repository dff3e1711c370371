package com.soldanor.core.data;

/** An update waiting in the queue of a live subscription, with the time it was queued. */
public interface RecordEntry {

    long getTimestamp();
}
