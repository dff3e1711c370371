package com.soldanor.engine;

import com.soldanor.h.subscription.SubscriptionContext;
import com.soldanor.util.buffer.ValueItem;

import java.util.ArrayList;

/**
 * The frame of an encoder: a message is started with its first sequence number and its capacity
 * in bytes, then updates and messages are written into it one by one. Each update is first
 * encoded apart (encodeXxx), then added to the message (flushPending) only if the message still
 * has room for it (hasRoom); otherwise write returns false and the message is left as it was.
 */
public abstract class BaseEncoder implements Encoder {

    private long sequence;
    private long capacity;
    private int count;
    private boolean open;

    /** Starts a new message. */
    public void start(long seqNum, long capacity) {
        this.sequence = seqNum;
        this.capacity = capacity;
        this.count = 0;
        this.open = true;
    }

    /** Goes on with the message started before, with a new sequence number and capacity. */
    public void resume(long seqNum, long capacity) {
        this.sequence = seqNum;
        this.capacity = capacity;
        this.open = true;
    }

    /** Ends the message: nothing more is written into it. */
    public void close() {
        open = false;
    }

    /** Empties the message. */
    public void reset() {
        count = 0;
    }

    /** Gives up the message and its storage. */
    public void release() {
        open = false;
        count = 0;
    }

    public boolean isOpen() {
        return open;
    }

    /** The sequence number the message started with. */
    public long getSequence() {
        return sequence;
    }

    /** The number of bytes the message may take. */
    protected long getCapacity() {
        return capacity;
    }

    /** The number of updates and messages written. */
    public int getCount() {
        return count;
    }

    @Override
    public boolean isEmpty() {
        return count == 0;
    }

    private boolean commit() {
        if (!hasRoom()) {
            return false;
        }
        flushPending();
        count++;
        sequence++;
        return true;
    }

    /** Writes an update of the fields of an item; false if the message has no room for it. */
    public boolean writeUpdate(SubscriptionContext sub, ArrayList<ValueItem> values, boolean last) {
        encodeUpdate(sub, values, last);
        return commit();
    }

    /** Writes an update that is the given one of a recovery; false if there is no room. */
    public boolean writeIndexedUpdate(SubscriptionContext sub, ArrayList<ValueItem> values, boolean last, int index) {
        encodeIndexedUpdate(sub, values, last, index);
        return commit();
    }

    /** Writes the end of the snapshot of an item; false if there is no room. */
    public boolean writeEnd(SubscriptionContext sub) {
        encodeEnd(sub);
        return commit();
    }

    /** Writes a notice about an item that carries no fields; false if there is no room. */
    public boolean writeSimple(SubscriptionContext sub) {
        encodeSimple(sub);
        return commit();
    }

    /** Adds a message ready to be sent. */
    public void writeMessage(OutboundMessage message) {
        appendMessage(message);
        count++;
    }

    /** Adds what another encoder wrote. */
    public void writeEncoder(Encoder other) {
        appendEncoder(other);
        count++;
    }

    protected abstract void encodeIndexedUpdate(SubscriptionContext sub, ArrayList<ValueItem> itemList,
            boolean lastMode, int reconIdx);

    protected abstract void encodeUpdate(SubscriptionContext sub, ArrayList<ValueItem> itemList, boolean lastMode);

    protected abstract void encodeEnd(SubscriptionContext sub);

    protected abstract void encodeSimple(SubscriptionContext sub);

    /** Whether the message has room for the update just encoded. */
    protected abstract boolean hasRoom();

    /** Adds the update just encoded to the message; gives the number of bytes added. */
    protected abstract int flushPending();

    protected abstract void appendMessage(OutboundMessage message);

    protected abstract void appendEncoder(Encoder other);
}
