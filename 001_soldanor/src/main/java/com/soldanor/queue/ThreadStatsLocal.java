/*
 * Gives each thread its own context on first access. It attaches a fresh statistics object named
 * after the holder's label and registers it in the configuration's shared list.
 */
package com.soldanor.queue;

import com.soldanor.init.Counter;

class ThreadStatsLocal extends ThreadLocal<QueueContext>
{
    final QueueConfig config;

    ThreadStatsLocal(QueueConfig config)
    {
        super();
        this.config = config;
    }

    @Override
    protected QueueContext initialValue()
    {
        Tracer.getFlag();
        QueueContext result = QueueContext.create(this.config);
        QueueContext.getHolder(result).stats = new QueueStats();
        QueueContext.getHolder(result).stats.name = QueueContext.getHolder(result).label;
        // Several threads can run this initializer at once, so the shared list is updated while it
        // is locked.
        synchronized (QueueConfig.getStatsList(this.config))
        {
            QueueConfig.getStatsList(this.config).add(QueueContext.getHolder(result).stats);
        }
        if (Counter.current() == 0)
        {
            Tracer.mark("");
        }
        return result;
    }
}
