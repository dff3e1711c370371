/*
 * Orders queue values by priority and, for equal priorities, by a sequence number taken from one
 * global counter when the item is built. Stored items with the same priority therefore come out in
 * creation order.
 */
package com.soldanor.queue;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A comparable container holding a value and a priority for it.
 */
final class PrioritizedItem<T> implements Comparable<PrioritizedItem<T>>
{
    private static AtomicInteger idCounter = new AtomicInteger(0);
    
    final private int sequence;
    final private T value;
    final private int priority;
    
    /**
     * Constructor used to lookup items by priority value.
     */
    public PrioritizedItem(final int priority)
    {
        this.value = null;
        this.priority = priority;
        // The smallest int, so a lookup item sorts before any real item of the same priority, and
        // ceiling searches land on the oldest such item.
        sequence = Integer.MIN_VALUE;
    }
    
    public PrioritizedItem(final T value, final int priority)
    {
        assert value != null;
        this.value = value;
        this.priority = priority;
        sequence = idCounter.incrementAndGet();
    }
    
    public int compareTo(final PrioritizedItem<T> other)
    {
        if (this == other)
        {
            return 0;
        }
        // Checked only when assertions are enabled: while the shared namespace is enabled, two
        // distinct items must not wrap the same value object.
        assert !OrderedQueue.getSharedNamespace().isEnabled() || (value != other.value);
        if (priority != other.priority)
        {
            return Integer.compare(this.priority, other.priority);
        }
        final int result = Integer.compare(sequence, other.sequence);
        // Equal sequences fall back to comparing the default identity-based strings.
        return (result == 0) ? toString().compareTo(other.toString()) : result;
    }

    /**
     * Two items are equal when {@link #compareTo(PrioritizedItem)} reports
     * them as equal.
     */
    public boolean equals(final Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (o == null)
        {
            return false;
        }
        if (! (o instanceof PrioritizedItem))
        {
            return false;
        }
        return (compareTo((PrioritizedItem<T>) o) == 0);
    }
    
    @Override
    public int hashCode()
    {
        // Built from the two fields that compareTo checks first, so items that compare equal
        // produce the same hash.
        return priority^sequence;
    }
    
    @Override
    public String toString()
    {
        return super.toString();
    }
    
    /**
     * Returns the value held by a queue element.
     */
    static Object unwrap(final PrioritizedItem v)
    {
        return v.value;
    }
}
