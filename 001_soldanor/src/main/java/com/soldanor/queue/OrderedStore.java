package com.soldanor.queue;

/**
 * A concurrent store of items kept in their natural order.
 *
 * @param <B> the kind of items held into the store.
 */
public interface OrderedStore<B>
{
    boolean add(B item);

    /** Removes and returns the greatest item, or null if empty. */
    B pollLast();

    /** Removes and returns the least item, or null if empty. */
    B pollFirst();

    /** Removes and returns the least item not less than the given one, or null if none. */
    B pollCeiling(B item);

    int size();
}
