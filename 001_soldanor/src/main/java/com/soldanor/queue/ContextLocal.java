/*
 * Gives each thread its own context, built lazily from the owning configuration the first time
 * that thread reads the value.
 */
package com.soldanor.queue;

class ContextLocal extends ThreadLocal<QueueContext>
{
    final QueueConfig owner;
    
    ContextLocal(QueueConfig owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    protected QueueContext initialValue()
    {
        return QueueContext.create(owner);
    }
}
