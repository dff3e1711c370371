/*
 * Bundles a context's item array, configuration and label with statistics attached later.
 * Releasing it hands it back through the context's release routine.
 */
package com.soldanor.queue;

import com.soldanor.concurrent.Releasable;

class TaskHolder<T> implements Releasable
{
    public final T[] items;
    public final QueueConfig<T> pool;
    public final String label;
    public QueueStats stats;
    
    public TaskHolder(final T[] items, final QueueConfig<T> pool, final String label)
    {
        super();
        this.items = items;
        this.pool = pool;
        this.label = label;
    }
    
    @Override
    public void release()
    {
        QueueContext.releaseHolder(this);
    }
}
