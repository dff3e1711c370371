package com.soldanor.queue;

/**
 * Rebuilds the store of a {@link BoundedStore} that reached its number of insertions: new items
 * go to a fresh store, the old items are moved there, and the fresh store becomes the current one.
 */
class RebalanceThread extends Thread
{
    final BoundedStore store;

    RebalanceThread(final BoundedStore store)
    {
        super(BoundedStore.getCleanerNamespace(store).getName());
        this.store = store;
        setDaemon(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run()
    {
        final OverflowSkipListStore old = BoundedStore.getCurrent(store);
        final OverflowSkipListStore fresh = new OverflowSkipListStore();
        OverflowSkipListStore.setOverflow(old, fresh);
        OverflowSkipListStore.drainToOverflow(old);
        BoundedStore.setCurrent(store, fresh);
        BoundedStore.getCounter(store).set(0L);
    }
}
