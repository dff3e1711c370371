package com.soldanor.handler.queue;

/** The owner of the records built from the events of a data adapter for one item. */
public interface Subscription {
    /** The name of the item the records belong to. */
    String getName();
}
