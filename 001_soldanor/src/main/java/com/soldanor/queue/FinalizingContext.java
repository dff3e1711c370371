/*
 * A context whose holder is released when the garbage collector finalizes it.
 */
package com.soldanor.queue;

final class FinalizingContext extends QueueContext
{
    FinalizingContext(QueueConfig config)
    {
        super(config, null);
    }

    @Override
    protected void finalize()
    {
        QueueContext.getHolder(this).release();
    }
}
