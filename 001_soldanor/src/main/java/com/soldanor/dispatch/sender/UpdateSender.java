package com.soldanor.dispatch.sender;

import com.soldanor.core.config.Frequency;
import com.soldanor.core.output.MessageWriter;
import com.soldanor.data.errors.DataAccessException;
import com.soldanor.data.errors.DataException;
import com.soldanor.dispatch.UpdateListener;
import com.soldanor.dispatch.filter.UpdateFilter;
import com.soldanor.dispatch.table.TableInfo;
import com.soldanor.dispatch.table.TableItem;
import com.soldanor.events.UpdateEvent;

/**
 * Sends the updates of one item of a subscription to the client, no more often than the item's maximum frequency.
 * <p>
 * The delivery path serves a sender when it is due ({@link #isDue}): {@link #deliverNext} hands the next update to
 * the listener's channel, and once it is sent, {@link #sendCompleted} reports the outcome, which sets when the
 * sender is due again.
 */
public abstract class UpdateSender {
    protected final SenderContext context;
    protected final TableItem item;
    protected final int subId;
    protected final Frequency maxFrequency;

    // when the sender is to be served next
    private volatile long nextTime;

    protected UpdateSender(TableItem item, int subId, Frequency maxFrequency) {
        this.item = item;
        this.subId = subId;
        this.maxFrequency = maxFrequency;
        this.context = item.getContext();
    }

    public abstract void setMinSequence(long sequence);

    public abstract void writeStatus(long time, MessageWriter writer);

    public abstract void onUpdate(UpdateEvent update, boolean reset, TableInfo tableInfo, UpdateFilter filter,
            MessageWriter writer) throws DataException, DataAccessException;

    public abstract boolean isReady();

    public abstract void deliverNext(UpdateListener listener);

    public abstract void onSendResult(boolean acceptable);

    public abstract int getMaxPending();

    protected abstract void setBatchSize(int threshold);

    protected abstract long getBufferingDelay();

    public abstract void dispose();

    public abstract long getDiscardedCount();

    public abstract long getSentCount();

    public abstract long getSkippedCount();

    /** Whether the sender has something to deliver and its time has come. */
    public boolean isDue(long now) {
        return isReady() && now >= nextTime;
    }

    public long getNextTime() {
        return nextTime;
    }

    /** Reports the outcome of the send of what {@link #deliverNext} handed over, made at the given time. */
    public void sendCompleted(boolean acceptable, long time) {
        onSendResult(acceptable);
        if (acceptable) {
            scheduleNext(time, 0);
        }
    }

    /** Sets when the sender is to be served next: at the given time, after the given delay. */
    protected void scheduleNext(long time, long delay) {
        nextTime = time + delay;
    }

    /** The earliest time, not before the given bound, at which an update may follow one sent at the given time. */
    protected long computeDeadline(long time, long bound) {
        return Math.max(time + maxFrequency.getMinInterval(), bound);
    }

    protected long currentTime() {
        return System.currentTimeMillis();
    }

    /** The update as the subscription receives it (its subscribed fields), or null when nothing is left to send. */
    protected UpdateEvent transform(UpdateEvent update, TableInfo tableInfo, MessageWriter writer) {
        return tableInfo == null ? update : tableInfo.select(update);
    }

    /** Makes the sender due at once. */
    void wakeUp() {
        nextTime = 0;
    }
}
