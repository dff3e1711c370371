package com.soldanor.delivery.snapshot;

import com.soldanor.d.s.ItemGroup;
import com.soldanor.data.report.Reporter;
import com.soldanor.delivery.PullResult;
import com.soldanor.h.subscription.Item;
import com.soldanor.h.subscription.Notification;
import com.soldanor.h.subscription.SubscriptionException2;
import com.soldanor.map.ItemUpdate;
import com.soldanor.session.client.ClientContext;
import com.soldanor.snapshot.RecordBase;

/**
 * The delivery side of one item of a table for one client: it takes the item's records
 * (processUpdate), keeps them until they may be sent, and gives them out when pulled
 * (buildRecord, then drainQueue). It keeps the time at which it must next be served, which the
 * subclass moves forward through advanceTime.
 */
public abstract class SubscriptionBase {

    protected final Item item;

    /** The position of the item in its table. */
    protected final int groupIndex;

    private final ItemGroup group;

    /** The time at which the subscription is next to be served. */
    private long time;

    protected SubscriptionBase(Item item, int groupIndex, ItemGroup group) {
        this.item = item;
        this.groupIndex = groupIndex;
        this.group = group;
        this.time = System.currentTimeMillis();
    }

    /** The table of the item, which gives the schema of its records. */
    protected SubscriptionBase getTable() {
        return this;
    }

    /** The group of the table the item belongs to. */
    public ItemGroup getSchema() {
        return group;
    }

    /** The time the subscription is served at: the one last set by advanceTime. */
    protected long now() {
        return time;
    }

    /** The time at which the subscription is next to be served. */
    public long getTime() {
        return time;
    }

    /** The time that follows a given one by a delay; a delay of 0 or less adds nothing. */
    protected long addDelay(long from, long delay) {
        return delay > 0 ? from + delay : from;
    }

    /** Moves the time at which the subscription is served; realtime is a delay added to it. */
    protected void advanceTime(long timeBound, long realtime) {
        time = addDelay(timeBound, realtime);
    }

    /**
     * The record to queue for a record of the item, or null to leave it out. This base queues
     * every record as it comes; a subclass that rewrites records does it here.
     */
    protected RecordBase transform(RecordBase record, Notification notification, Reporter reporter) {
        return record;
    }

    public abstract void attachClient(ClientContext ctx, Reporter reporter);

    public abstract void initialize(long minRealtimeSequence);

    public abstract void reportOverflow(long capacity, Reporter report);

    public abstract void processUpdate(RecordBase update, boolean snapshotOnly, Notification oldForUpdates,
            ClientContext ctx, Reporter reporter) throws ItemUpdate, SubscriptionException2;

    public abstract boolean hasPending();

    public abstract void buildRecord(PullResult result);

    public abstract void drainQueue(boolean isTLU);

    protected abstract void setBatchFactor(int factor);

    public abstract int getPendingCount();

    protected abstract long pendingTimestamp();

    public abstract void reset();

    public abstract long getDroppedCount();

    public abstract long getSentCount();

    public abstract long getSkippedCount();
}
