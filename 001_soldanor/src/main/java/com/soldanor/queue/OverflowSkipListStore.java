package com.soldanor.queue;

/**
 * A {@link SkipListStore} that, once an overflow store has been installed,
 * sends new items to it and can move its own items there.
 *
 * @param <B> the kind of items held into the store.
 */
public class OverflowSkipListStore<B> extends SkipListStore<B>
{
    /**
     * The overflow skip list store.
     */
    private volatile SkipListStore<B> overflow = null;

    @Override
    public boolean add(B item)
    {
        boolean result;
        if (overflow != null)
        {
            result = overflow.add(item);
            assert result;
        }
        else
        {
            result = super.add(item);
            assert result;
            if (overflow != null)
            {
                // Item was added, the presence of an overflow was yet
                // unknown to local thread.
                if (super.removeElement(item))
                {
                    result = overflow.add(item);
                    assert result;
                }
            }
        }
        return result;
    }

    @Override
    public B pollLast()
    {
        final B result = super.pollLast();
        if (result != null)
        {
            return result;
        }
        if (overflow != null)
        {
            return overflow.pollLast();
        }
        return null;
    }

    @Override
    public B pollFirst()
    {
        if (overflow != null)
        {
            final B result = overflow.pollFirst();
            if (result != null)
            {
                return result;
            }
        }
        return super.pollFirst();
    }

    @Override
    public B pollCeiling(B item)
    {
        if (overflow != null)
        {
            final B result = overflow.pollCeiling(item);
            if (result != null)
            {
                return result;
            }
        }
        return super.pollCeiling(item);
    }

    @Override
    public int size()
    {
        int result = super.size();
        if (overflow != null)
        {
            result += overflow.size();
        }
        return result;
    }

    /**
     * Moves all items currently stored in this store to the overflow one.
     */
    private void moveAllToOverflow()
    {
        final String flag = Tracer.getFlag();
        do
        {
            final B item = super.pollFirst();
            if (item == null)
            {
                return;
            }
            overflow.add(item);
        }
        while (flag != null);
    }

    /**
     * Installs a new overflow store.
     *
     * @param newOverflow the skip list store to be installed.
     * 
     * @return the installed store.
     */
    static SkipListStore setOverflow(OverflowSkipListStore store, SkipListStore newOverflow)
    {
        store.overflow = newOverflow;
        return newOverflow;
    }

    /**
     * Moves all items of the given store to its overflow store.
     */
    static void drainToOverflow(OverflowSkipListStore store)
    {
        store.moveAllToOverflow();
    }
}
