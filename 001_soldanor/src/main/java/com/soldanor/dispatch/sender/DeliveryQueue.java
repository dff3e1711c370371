package com.soldanor.dispatch.sender;

import com.soldanor.dispatch.UpdateChannel;
import com.soldanor.events.UpdateEvent;

import java.util.ArrayDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The updates of a sender on their way to the client: appended, written to the channel they are bound to, and
 * kept until their send is acknowledged.
 */
class DeliveryQueue {
    private final ScheduledExecutorService scheduler;
    private final long delay;
    private final ArrayDeque<UpdateEvent> unwritten;
    private final ArrayDeque<UpdateEvent> unacknowledged;

    private DeliveryQueue(ScheduledExecutorService scheduler, int size, long delay) {
        this.scheduler = scheduler;
        this.delay = delay;
        this.unwritten = new ArrayDeque<>(Math.max(size, 1));
        this.unacknowledged = new ArrayDeque<>(Math.max(size, 1));
    }

    static DeliveryQueue create(ScheduledExecutorService scheduler, int size, long delay) {
        return new DeliveryQueue(scheduler, size, delay);
    }

    synchronized void append(UpdateEvent update) {
        unwritten.add(update);
        unacknowledged.add(update);
    }

    /** The updates written or to write whose send is not acknowledged yet. */
    synchronized int size() {
        return unacknowledged.size();
    }

    /** Writes the appended updates to the channel. */
    synchronized void bind(UpdateChannel channel) {
        UpdateEvent update;
        while ((update = unwritten.poll()) != null) {
            channel.write(update);
        }
    }

    synchronized void acknowledge() {
        unacknowledged.poll();
    }

    /** Runs the task after the queue's delay. */
    void schedule(Runnable task) {
        scheduler.schedule(task, delay, TimeUnit.MILLISECONDS);
    }
}
