/*
 * Wraps a ConcurrentLinkedQueue of plain objects, so several threads can add and take items
 * without locking.
 */
package com.soldanor.util.collections;

import java.util.concurrent.ConcurrentLinkedQueue;

/** An unbounded FIFO queue of objects, safe for concurrent use. */
public class LinkedQueue {
    private final ConcurrentLinkedQueue<Object> items = new ConcurrentLinkedQueue<>();

    public boolean add(Object item) {
        return items.add(item);
    }

    public boolean offer(Object item) {
        return items.offer(item);
    }

    /**
     * Returns null on an empty queue; add and offer throw NullPointerException for a null item, as
     * ConcurrentLinkedQueue does.
     */
    public Object poll() {
        return items.poll();
    }

    public boolean remove(Object item) {
        return items.remove(item);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int size() {
        return items.size();
    }
}
