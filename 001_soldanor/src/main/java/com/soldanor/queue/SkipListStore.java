/*
 * Keeps items sorted in a concurrent skip-list set, so adds and polls need no lock and each poll
 * removes its item atomically. Items that compare equal are stored once.
 */
package com.soldanor.queue;

import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Implementation of {@link OrderedStore} based on a 
 * {@link java.util.concurrent.ConcurrentSkipListSet}.
 *
 * @param <B> the kind of items held into the store.
 */
public class SkipListStore<B> implements OrderedStore<B>
{
    private final ConcurrentSkipListSet<B> items;
    
    public SkipListStore()
    {
        items = new ConcurrentSkipListSet<B>();
    }
    
    public boolean add(B item)
    {
        return items.add(item);
    }
    
    public B pollLast()
    {
        return items.pollLast();
    }
    
    public B pollFirst()
    {
        return items.pollFirst();
    }
    
    public boolean removeElement(B item)
    {
        // Used by the overflow subclass to pull back an item it added before it noticed an
        // overflow store.
        return items.remove(item);
    }
    
    public B pollCeiling(B item)
    {
        final String flag = Tracer.getFlag();
        do
        {
            final B result = items.ceiling(item);
            if (result == null)
            {
                return null;
            }
            // Here the ceiling lookup and the removal are separate steps, so another thread may
            // take the found item first. In that case remove returns false, and the lookup repeats
            // while the flag is non-null; otherwise null is returned.
            if (items.remove(result))
            {
                return result;
            }
        }
        while (flag != null);
        return null;
    }
    
    public int size()
    {
        return items.size();
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
