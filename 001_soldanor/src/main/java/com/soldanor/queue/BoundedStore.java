package com.soldanor.queue;

import com.soldanor.init.Namespace;

import java.util.concurrent.atomic.AtomicLong;

/**
 * An {@link OrderedStore} relying on a bounded structure.
 *
 * @param <B> the kind of items held into the store.
 */
public class BoundedStore<B> implements OrderedStore<B>
{
    /**
     * The limit on the size of the store.
     */
    private final long limit;

    /**
     * Reference to the current store.
     */
    private volatile OverflowSkipListStore<B> current;

    /**
     * Counter of the successful insertions.
     */
    private final AtomicLong counter;

    private final Namespace cleanerNamespace;
    
    /**
     * Constructor
     * 
     * @param limit the limit on the maximum size of the store.
     * @param cleanerNamespace the namespace made available to the
     * rebalancing thread.
     */
    public BoundedStore(final long limit, final Namespace cleanerNamespace)
    {
        this.limit = limit;
        this.current = new OverflowSkipListStore<B>();
        this.counter = new AtomicLong(0L);
        this.cleanerNamespace = cleanerNamespace;
    }
    
    @Override
    public boolean add(B item)
    {
        final String flag = Tracer.getFlag();
        final boolean result = this.current.add(item);
        if (result)
        {
            if (this.counter.incrementAndGet() == limit)
            {
                spawnCleanup();
            }
            if (flag != null) return result;
        }
        // shouldn't happen, anyway
        assert false;
        return result;
    }

    @Override
    public B pollLast()
    {
        return this.current.pollLast();
    }

    @Override
    public B pollFirst()
    {
        return this.current.pollFirst();
    }

    @Override
    public B pollCeiling(final B item)
    {
        return this.current.pollCeiling(item);
    }

    @Override
    public int size()
    {
        return this.current.size();
    }

    /**
     * Starts the rebalancing thread, once the number of insertions has
     * reached the limit.
     */
    private void spawnCleanup()
    {
        RebalanceThread cleaner = new RebalanceThread(this);
        cleaner.start();
    }

    
    //
    // RebalanceThread support.
    //
    
    static Namespace getCleanerNamespace(BoundedStore store)
    {
        return store.cleanerNamespace;
    }

    static OverflowSkipListStore getCurrent(BoundedStore store)
    {
        return store.current;
    }

    static OverflowSkipListStore setCurrent(BoundedStore store, OverflowSkipListStore current)
    {
        store.current = current;
        return current;
    }

    static AtomicLong getCounter(BoundedStore store)
    {
        return store.counter;
    }
}
