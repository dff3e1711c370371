package com.soldanor.queue;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A concurrent queue of weighted values, polled by weight.
 *
 * @param <T> the type of element held in this collection
 */
public abstract class BaseQueue<T>
{
    /**
     * Counters of a queue: offers accepted and refused, polls that gave a value and that did not.
     */
    public static final class Counters
    {
        public final AtomicInteger offered = new AtomicInteger();
        public final AtomicInteger rejected = new AtomicInteger();
        public final AtomicInteger polled = new AtomicInteger();
        public final AtomicInteger missed = new AtomicInteger();

        public void recordPoll(final boolean found)
        {
            (found ? polled : missed).incrementAndGet();
        }
    }

    /** The counters, or null if the queue does not count. */
    protected final Counters stats;

    protected BaseQueue(final boolean counting)
    {
        this.stats = counting ? new Counters() : null;
    }

    /** Adds a value of the given weight; false if refused. */
    public abstract boolean offer(T value, int weight);

    /** Removes a value of the lowest weight, or null if empty. */
    public abstract T pollFirst();

    /** Removes a value of the highest weight, or null if empty. */
    public abstract T pollLast();

    /** Removes a value weighing at least the given weight, or null if none. */
    public abstract T pollAtLeast(int weight);

    /** The weight the queue stores a value of the given weight under. */
    public abstract int roundWeight(int weight);

    public abstract int size();

    public Counters getCounters()
    {
        return stats;
    }
}
