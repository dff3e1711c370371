/*
 * Implements the weighted queue by wrapping each value with its weight in a comparable item and
 * keeping those items in an ordered store. Polls therefore come out by weight, and by insertion
 * order for equal weights. The constructor picks the store: a locked tree, an unbounded skip list,
 * or a size-bounded store that receives a namespace shared by every instance. Offers and polls
 * update the statistics when they are present, and polls unwrap the stored item before returning
 * it.
 */
package com.soldanor.queue;

import com.soldanor.init.Namespace;

/**
 * An ordered priority queue backed by an {@link OrderedStore}.
 *
 * @param <T> the type of element held in this collection
 */
public class OrderedQueue<T> extends BaseQueue<T>
{
    /**
     * Built once in the static initializer and shared by all instances. It is handed to every
     * bounded store and read by the item comparison's assertion.
     */
    private final static Namespace sharedNamespace;

    static
    {
        // Decodes the packed string constants.
        final String[] decoded = new String[3];
        int count = 0;
        final String packed = "";
        final int packedLength = packed.length();
        int chunkLength = 19;
        int start = -1;
        while (packedLength > 0)
        {
            start++;
            final char[] chars = packed.substring(start, start + chunkLength).toCharArray();
            int pos = 0;
            do
            {
                int key;
                switch (pos % 7)
                {
                    case 0:
                        key = 8;
                        break;
                    case 1:
                        key = 45;
                        break;
                    case 2:
                        key = 68;
                        break;
                    case 3:
                        key = 6;
                        break;
                    case 4:
                        key = 25;
                        break;
                    case 5:
                        key = 84;
                        break;
                    default:
                        key = 107;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (42 ^ key));
                pos++;
            }
            while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((start += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(start);
            }
            else
            {
                break;
            }
        }
        sharedNamespace = Namespace.create(decoded[0], decoded[2], decoded[1]);
    }

    private final OrderedStore<PrioritizedItem<T>> store;

    /**
     * Constructs an ordered queue.
     *
     * @param orderedCollection - true if the collection for priority queuing
     *            has to be locked, false otherwise.
     * 
     * @param bound - bound on the size of the queue.
     */
    public OrderedQueue(final boolean orderedCollection, final long bound, final boolean trackWeights)
    {
        super(trackWeights);
        // Example: (false, 0, x) picks the unbounded skip list, (false, 1000, x) picks the bounded
        // store, and (true, any bound, x) picks the locked tree, which ignores the bound.
        if (orderedCollection)
        {
            store = new LockedTreeStore<PrioritizedItem<T>>();
        }
        else
        {
            if (bound <= 0)
            {
                store = new SkipListStore<PrioritizedItem<T>>();
            }
            else
            {
                store = new BoundedStore<PrioritizedItem<T>>(bound, sharedNamespace);
            }
        }
    }

    @Override
    public boolean offer(final T value, final int weight)
    {
        // A fresh item takes the next sequence number, so it does not collide with stored items of
        // the same weight, even when it repeats an existing value and weight.
        final PrioritizedItem<T> item = new PrioritizedItem<T>(value, weight);
        final String flag = Tracer.getFlag();
        boolean result = this.store.add(item);
        if (stats != null)
        {
            if (result)
            {
                stats.offered.incrementAndGet();
                if (flag != null) return result;
            }
            stats.rejected.incrementAndGet();
        }
        return result;
    }

    @Override
    public T pollLast()
    {
        // Highest weight comes first; among equal weights the later-inserted item comes first,
        // because it has the larger sequence number.
        final PrioritizedItem<T> result = this.store.pollLast();
        if (result == null)
        {
            return null;
        }
        if (stats != null)
        {
            stats.polled.incrementAndGet();
        }
        return (T) PrioritizedItem.unwrap(result);
    }

    @Override
    public T pollFirst()
    {
        // Lowest weight comes first; among equal weights the earliest-inserted item comes first.
        final PrioritizedItem<T> result = this.store.pollFirst();
        if (result == null)
        {
            return null;
        }
        if (stats != null)
        {
            stats.polled.incrementAndGet();
        }
        return (T) PrioritizedItem.unwrap(result);
    }

    @Override
    public T pollAtLeast(final int weight)
    {
        // The lookup item has the smallest possible sequence, so it sorts before every real item
        // of the same weight, and the ceiling is the oldest item whose weight is at least the
        // argument. Example: with stored weights 3, 7, 7 and the first 7 older, pollAtLeast(5)
        // returns the older 7 and pollAtLeast(8) returns null.
        final PrioritizedItem<T> result = this.store.pollCeiling(new PrioritizedItem<T>(weight));
        if (stats != null)
        {
            stats.recordPoll(result != null);
        }
        return (result != null) ? (T) PrioritizedItem.unwrap(result) : (T) null;
    }

    public int roundWeight(final int weight)
    {
        // The store keeps exact weights, so no rounding to a bucket bound is needed.
        return weight;
    }

    @Override
    public int size()
    {
        return this.store.size();
    }
    
    static Namespace getSharedNamespace()
    {
        return sharedNamespace;
    }
}
