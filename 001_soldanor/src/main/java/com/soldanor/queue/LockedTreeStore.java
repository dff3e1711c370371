/*
 * Keeps items sorted in a tree set and runs every operation under one reentrant lock, because the
 * tree set itself is not thread-safe. Items must be mutually comparable.
 */
package com.soldanor.queue;

import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A {@link OrderedStore} based on a {@link java.util.TreeSet} guarded by a lock.
 *
 * @param <B> the kind of items held into the store.
 */
public class LockedTreeStore<B> implements OrderedStore<B>
{
    private final NavigableSet<B> sortedSet;
    private final Lock lock;
    
    public LockedTreeStore()
    {
        sortedSet = new TreeSet<B>();
        lock = new ReentrantLock();
    }
    
    @Override
    public boolean add(B item)
    {
        lock.lock();
        try
        {
            // Returns false and leaves the set unchanged when an item comparing equal is already
            // present.
            return sortedSet.add(item);
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public B pollLast()
    {
        lock.lock();
        try
        {
            return sortedSet.pollLast();
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public B pollFirst()
    {
        lock.lock();
        try
        {
            return sortedSet.pollFirst();
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public B pollCeiling(B item)
    {
        lock.lock();
        try
        {
            // The lookup and the removal happen under the same lock, so no other caller can take
            // the found item in between. That is what lets the removal below succeed, unlike the
            // separate steps in the lock-free skip-list store.
            final B result = sortedSet.ceiling(item);
            if (result == null)
            {
                return null;
            }
            if (sortedSet.remove(result))
            {
                return result;
            }
            else
            {
                assert false;
                return null;
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public int size()
    {
        lock.lock();
        try
        {
            return sortedSet.size();
        }
        finally
        {
            lock.unlock();
        }
    }

}
