/*
 * Collects the updates of one item, restores their sequence order and stages them in an ItemState,
 * from which a listener pulls one event at a time under a deadline. onUpdate feeds incoming events
 * through the SequenceBuffer, transforms them, adds the results to itemState and reschedules.
 * deliverNext peeks at the head event, running itemState.onTimeout first once the deadline has
 * passed, and reports markers, snapshots, represented counts and skipped counts to the listener.
 * onSendResult polls the sent event into currentUpdate and updates the counters, and scheduleNext
 * then uses that event to schedule the next slot for its key and clears it. The counter
 * pendingBeforeFlush ties these steps together, because skipped counts are derived from it minus
 * what itemState still holds, and setMinSequence must be called before onUpdate accepts anything.
 */
package com.soldanor.dispatch.sender;

import com.soldanor.core.config.Frequency;
import com.soldanor.core.output.MessageWriter;
import com.soldanor.data.errors.DataAccessException;
import com.soldanor.data.errors.DataException;
import com.soldanor.dispatch.UpdateKind;
import com.soldanor.dispatch.UpdateListener;
import com.soldanor.dispatch.filter.UpdateFilter;
import com.soldanor.dispatch.table.TableInfo;
import com.soldanor.dispatch.table.TableItem;
import com.soldanor.events.CompositeEvent;
import com.soldanor.events.FieldContainer;
import com.soldanor.events.SnapshotEndEvent;
import com.soldanor.events.UpdateEvent;
import com.soldanor.init.Log;
import com.soldanor.interfaces.metadata.Mode;

/**
 * Specialization of {@link UpdateSender} that keeps the pending updates of an item
 * in an internal state and hands them to the listener.
 * <p>
 * After every received update and every send result the next deadline is
 * rescheduled; once the deadline has passed, the internal state is notified
 * and a new deadline is set.
 */
public class ThrottledUpdateSender extends UpdateSender {

    /**
     * Created in the static block. Its debug level turns on the consistency checks in
     * checkTimeouts and its trace level turns on the diagnostic messages.
     */
    private static final Log logger;

    /**
     * Marker that replaces an end-of-snapshot event in the internal state.
     */
    public static final UpdateEvent endOfSnapshotMarker;

    /**
     * Marker for a cleared snapshot.
     */
    public static final UpdateEvent clearSnapshotMarker;

    /**
     * Length of the fixed timeout window in milliseconds. deliverNext adds it to the current time
     * to set a new deadline once the old one has passed, and the static block assigns the same
     * value again.
     */
    private static long timeoutMillis = 1000l;
    
    // when set, snapshot updates are dropped
    private final boolean conflated;
    /**
     * Values returned by getDiscardedCount, getSentCount and getSkippedCount; onSendResult is the
     * only method that changes them.
     */
    private long discardedCount, sentCount, skippedCount;
    /**
     * batchSize is the multiplier in getMaxPending and is replaced by setBatchSize.
     * pendingBeforeFlush counts the events handed to itemState since the last accepted send, and
     * onSendResult resets it to what is still pending.
     */
    private int batchSize, pendingBeforeFlush;

    /**
     * Built from the context scheduler with the item's queue size and delay. deliverNext appends
     * to it and binds it, and onSendResult acknowledges it after a regular event.
     */
    private final DeliveryQueue executor;
    /**
     * Holds the event polled by the last accepted send. scheduleNext asserts it is set and resets
     * it to null, so onSendResult(true) must run before each scheduleNext.
     */
    private UpdateEvent currentUpdate;

    /**
     * Usually changed in place, but replaced by the copy returned from cleared() when a composite
     * arrives while the filter requests a reset.
     */
    private ItemState itemState;
    /**
     * Null until the first setMinSequence call, and onUpdate ignores every update while it is
     * null.
     */
    private SequenceBuffer pendingBuffer;
    /**
     * Updates with a smaller sequence are ignored by onUpdate. Every setMinSequence call moves
     * this bound, but the buffer keeps the sequence it was built with on the first call.
     */
    private long minSequence;
    /**
     * Fallback wake-up time used by rescheduleDeadline when itemState reports none; scheduleNext
     * sets it through computeDeadline.
     */
    private long lastUpdateTime;
    /**
     * Absolute time in milliseconds; deliverNext runs itemState.onTimeout once the wall clock
     * reaches it, and rescheduleDeadline never lets pending data wait beyond it.
     */
    private long deadline;

    /**
     * Builds an instance able to collect update messages from the related item
     * and send those messages to the client.
     * 
     * @param item
     *            the passed item.
     */
    public ThrottledUpdateSender(TableItem item,
            int subId, Frequency maxFrequency, 
            boolean considerTimeouts, boolean conflated) {
        // considerTimeouts goes to the new ItemState and conflated is kept for onUpdate. The first
        // deadline is one timeoutMillis window after construction: built at time 5000, deliverNext
        // first times out at 6000.
        super(item, subId, maxFrequency);
        batchSize = 10;
        itemState = new ItemState(considerTimeouts);
        pendingBuffer = null;
        executor = DeliveryQueue.create(context.getScheduler(), item.getQueueSize(), item.getQueueDelay());
        lastUpdateTime = System.currentTimeMillis();
        this.conflated = conflated;
        pendingBeforeFlush = 0; 
        discardedCount = 0;
        sentCount = 0;
        skippedCount = 0;
        deadline = System.currentTimeMillis() + timeoutMillis;
    }

    /**
     * Reads one field of the update as a string; scheduleNext passes it to itemState.schedule as
     * the key of the slot.
     */
    public static String extractKey(FieldContainer update) {
        return update.getField(decode(-15623, 9561)).asString();
    }

    /**
     * Reads another field as a string; deliverNext and scheduleNext compare it with decoded
     * constants to pick special handling.
     */
    public static String extractName(FieldContainer update) {
        return update.getField(decode(-15618, -27428)).asString();
    }
    
    @Override
    public synchronized void setMinSequence(long sequence) {
        // Synchronized like the check block in onUpdate, so that block sees the bound and the
        // buffer set together.
        this.minSequence = sequence;
        // the sequence buffer is created on the first call only
        if (null == pendingBuffer)
            pendingBuffer = new SequenceBuffer(sequence);
    }
    
    @Override
    public void writeStatus(long time, MessageWriter writer) {
        // Writes a fixed prefix followed by the current bandwidth description.
        writer.write(decode(-15620, -8279) + context.getBandwidth().describe());
    }
    
    @Override
    public void onUpdate(UpdateEvent update, boolean reset, TableInfo tableInfo, UpdateFilter filter, MessageWriter writer)
            throws DataException, DataAccessException {
        // A reset update is only reported to the writer with its id; it is not buffered and does
        // not reach itemState.
        if (reset) {
            writer.write(decode(-15617, 14764) + update.getId());
            return;
        }
        long seq = update.getSequence();
        // Only the fields written by setMinSequence are read under the lock; buffering and
        // draining below run outside it. With minSequence 100, an update of sequence 99 returns
        // here.
        synchronized (this) {
            if (null == pendingBuffer)
                return;
            // discard updates whose sequence is lesser than the minimum
            if (seq < this.minSequence)
                return;
        }
        // refilter by sequence, sorted queue to be totally ordered
        try {
            // If the buffer rejects the update, the error is written with its id and nothing is
            // drained.
            pendingBuffer.add(update);
        } catch (UpdateException ex) {
            writer.writeError(decode(-15619, -2463) + update.getId(), ex);
            // abort
            return;
        }
        // One add can release several buffered events, so this loop drains every event the buffer
        // now yields, in order, and ends only when next() returns null.
        while (true) {
            UpdateEvent x;
            try {
                x = pendingBuffer.next();
            } catch (UpdateException ex) {
                // The buffer is told to skip before next() is retried. The error message carries
                // the id of the update that started the drain, which need not be the failing one.
                pendingBuffer.skip();
                writer.writeError(decode(-15628, 16059) + update.getId(), ex);
                continue;
            }
            if (x == null)
                return;

            // With conflation on, snapshot events are dropped before they are counted. Otherwise a
            // SnapshotEndEvent becomes the shared marker, which deliverNext and onSendResult
            // recognize by reference.
            if (x.isSnapshot()) {
                if (conflated)
                    continue;
                // turn an end of snapshot into the shared marker
                if (x instanceof SnapshotEndEvent)
                    x = endOfSnapshotMarker;
            }
            // Counted before transform, so an event that transform turns into null still raises
            // pendingBeforeFlush and so adds to the skipped figure that deliverNext computes.
            pendingBeforeFlush++;
            UpdateEvent delta = transform(x, tableInfo, writer);
            if (delta != null) {
                // A composite adds each inner event and counts each one: a composite of three
                // raises pendingBeforeFlush by four, one from above plus three here. If the filter
                // requests a reset, the inner events are not added and the state is replaced by a
                // cleared copy.
                if (delta instanceof CompositeEvent) {
                    CompositeEvent composite = (CompositeEvent) delta;
                    if (!filter.isResetRequested()) {
                        // add every event of the composite update
                        UpdateEvent[] events = composite.getEvents();
                        pendingBeforeFlush += events.length;
                        for (UpdateEvent elem : events)
                            itemState.add(elem);
                    } else
                        itemState = itemState.cleared();
                } else {
                    itemState.add(delta);
                }
                // Rescheduling and the debug checks run only when transform produced an event.
                rescheduleDeadline();
                checkTimeouts();
            }
        }
    }
    
    /**
     * Consistency checks between the internal state and the deadline,
     * performed only when the logger has debug enabled.
     */
    private void checkTimeouts() {
        // Without debug logging this returns at once and nothing throws. Before the deadline the
        // state must be unblocked and must have something to peek; after it no pending data may
        // remain; exactly at the deadline nothing is checked.
        if (!logger.isDebugEnabled())
            return;
        long now = currentTime();
        if (now < deadline) {
            if (itemState.isBlocked())
                throw new RuntimeException(decode(-15621, 23394));
            if (itemState.peek(now) == null)
                throw new RuntimeException(decode(-15622, -5507));
        } else if (now > deadline) {
            if (itemState.hasPendingData())
                throw new RuntimeException(decode(-15632, 31193));
        }
    }
    
    @Override
    public boolean isReady() {
        // Ready when the state is unblocked, or when it is blocked but still holds pending data.
        return !itemState.isBlocked() || itemState.hasPendingData();
    }

    @Override
    public void deliverNext(UpdateListener listener) {
        UpdateEvent update;
        // The field must be set before rescheduleDeadline, because that method caps pending data
        // at it. At now = 5000 the deadline becomes 6000, so a next deadline of 7000 with pending
        // data is cut back to 6000.
        if (System.currentTimeMillis() >= deadline) {
            checkTimeouts();
            if (logger.isTraceEnabled())
                logger.trace(decode(-15631, 10739) + context.getBandwidth().describe());
            itemState.onTimeout();
            deadline = System.currentTimeMillis() + timeoutMillis;
            rescheduleDeadline();
            checkTimeouts();
            update = itemState.peek(currentTime());
            // If nothing can be peeked after a timeout, EMPTY is reported and the queue is not
            // touched.
            if (update == null) {
                listener.onEvent(UpdateKind.EMPTY);
                return;
            }
        } else {
            assert !itemState.isBlocked();
            checkTimeouts();
            update = itemState.peek(currentTime());
        }
        // Both markers are compared by reference, reported as kinds, and never appended to the
        // queue.
        if (update == endOfSnapshotMarker) {
            listener.onEvent(UpdateKind.ENDOFSNAPSHOT);
            return;
        }
        if (update == clearSnapshotMarker) {
            listener.onEvent(UpdateKind.CLEARSNAPSHOT);
            return;
        }
        // A snapshot event is reported as SNAPSHOT and is still appended to the queue below.
        if (update.isSnapshot()) {
            listener.onEvent(UpdateKind.SNAPSHOT);
        }
        // Every regular event is appended. When its name matches a decoded constant and the queue
        // then holds more than two entries, a DeferredUpdate for this sender and event is also
        // scheduled; the third such append gives size 3 > 2 and schedules.
        executor.append(update);
        if (extractName(update).equals(decode(-15630, 9997))
            && executor.size() > 2) {
            enqueue(update);
        }

        // The queue is bound to the listener's channel after the append, and the represented count
        // is passed on only when positive.
        executor.bind(listener.channel);
        int representing = itemState.getRepresentedCount();
        if (representing > 0) {
            listener.setRepresented(representing);
        }

        // Events counted since the last send, minus those still pending, minus those the head
        // event represents. With pendingBeforeFlush 10, 4 pending and 3 represented, 3 are
        // reported as skipped.
        int skipped = pendingBeforeFlush - itemState.getPendingCount() - representing;
        assert skipped >= 0;
        if (skipped > 0) {
            // some events are "skipped", so user has to be notified
            listener.setSkipped(skipped);
        }
    }

    private void enqueue(UpdateEvent currentUpdate) {
        // The parameter shadows the field, so the event passed by deliverNext is scheduled, not
        // the last polled one.
        executor.schedule(new DeferredUpdate(this, currentUpdate));
    }
    
    @Override
    public void onSendResult(boolean acceptable) {
        // A rejected send changes nothing: counters, currentUpdate and the deadline stay as they
        // were, and the head event stays in place.
        if (!acceptable) {
            return;
        }
        assert !itemState.isBlocked();
        checkTimeouts();
        // The represented count is read before poll removes the head event.
        int representedUnits = itemState.getRepresentedCount();
        currentUpdate = itemState.poll(currentTime());
        // The end marker only lowers pendingBeforeFlush, and the clear marker also counts as
        // discarded. For a regular event, with pendingBeforeFlush 10, 4 still pending and 3
        // represented, skippedCount rises by 2 (one less for the sent event), sentCount rises by
        // 3, and pendingBeforeFlush becomes 4. Non-snapshot events also raise discardedCount, and
        // only regular events acknowledge the queue.
        if (currentUpdate == endOfSnapshotMarker) {
            --pendingBeforeFlush;
        } else if (currentUpdate == clearSnapshotMarker) {
            --pendingBeforeFlush;
            discardedCount++;
        } else {
            if (!currentUpdate.isSnapshot()) {
                discardedCount++;
            }
            int curPending = itemState.getPendingCount();
            skippedCount += (pendingBeforeFlush - curPending - representedUnits - 1);
            sentCount += representedUnits;
            itemState.consume(representedUnits);
            pendingBeforeFlush = curPending;
            
            executor.acknowledge();
        }
        // Every accepted send reschedules, whichever branch ran.
        rescheduleDeadline();
        checkTimeouts();
    }
    
    @Override
    public int getMaxPending() {
        // With a positive bandwidth limit the queued count is used, otherwise the item count. With
        // batchSize 10 and 3 queued, 30 is returned.
        if (context.getBandwidth().getLimit() > 0) {
            return itemState.getQueuedCount() * batchSize;
        } else {
            return itemState.getItemCount() * batchSize;
        }
    }
    
    @Override
    protected void setBatchSize(int threshold) {
        batchSize = threshold;
    }
    
    @Override
    protected void scheduleNext(long currentTime, long deadline) {
        // Branches on the event stored by onSendResult. The end marker schedules nothing, the
        // clear marker schedules a null key, and a name matching a decoded constant schedules its
        // key at 0. Any other event gets a time from computeDeadline and the bandwidth limit, and
        // a time not later than currentTime is replaced by the same 0.
        checkTimeouts();
        assert null != currentUpdate;
        if (currentUpdate != endOfSnapshotMarker) {
            if (currentUpdate == clearSnapshotMarker) {
                itemState.schedule(null, 0);
            } else if (extractName(currentUpdate).equals(decode(-15626, 17241))) {
                itemState.schedule(extractKey(((FieldContainer) currentUpdate)), 0);
            } else {
                assert currentTime <= System.currentTimeMillis();
                long newDeadline = computeDeadline(currentTime, context.getBandwidth().getLimit());
                if (newDeadline > currentTime) {
                    itemState.schedule(extractKey((FieldContainer) currentUpdate), newDeadline);
                } else {
                    itemState.schedule(extractKey(((FieldContainer) currentUpdate)), 0);
                }
            }
        }
        // Cleared so that, with assertions on, a second scheduleNext without a new accepted send
        // fails the check above.
        currentUpdate = null;
        // Here deadline is the parameter, not the field. The result becomes the fallback that
        // rescheduleDeadline uses when itemState has no deadline.
        lastUpdateTime = computeDeadline(currentTime, deadline);
        rescheduleDeadline();
        checkTimeouts();
    }

    @Override
    protected long getBufferingDelay() {
        // No extra buffering delay is asked for.
        return 0;
    }
    
    private void rescheduleDeadline() {
        // A zero from itemState means no deadline and falls back to lastUpdateTime. With
        // lastUpdateTime 4200 the result is 4200, but with pending data and the field at 4000 it
        // is capped to 4000. super.scheduleNext is called directly, which bypasses this class's
        // override and its currentUpdate handling.
        long newDeadline = itemState.getNextDeadline();
        if (newDeadline == 0)
            newDeadline = lastUpdateTime;
        if (itemState.hasPendingData() && newDeadline > deadline) {
          // pending data must not wait past the current deadline
          if (logger.isTraceEnabled())
            logger.trace(decode(-15625, -23861) + context.getBandwidth().describe());
          newDeadline = deadline;
        }
        super.scheduleNext(newDeadline, 0);
    }

    @Override
    public void dispose() {}

    @Override
    public long getDiscardedCount() { return discardedCount; }

    @Override
    public long getSentCount() { return sentCount; }

    @Override
    public long getSkippedCount() { return skippedCount; }

    /**
     * Encoded table filled by the static block; decode fills the second table lazily with results.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedCache;

    private static String decode(int id, int seed) {
        // The id is XORed with a constant and cut to 16 bits to give the table index, and a null
        // table entry gives an empty result. Otherwise the low byte of the first character selects
        // a byte key from the switch below. Each result is interned and cached, so an index is
        // decoded at most once.
        int i = (id ^ 0xffffc2f4) & 0xffff;
        if (encodedStrings[i] == null) return "";
        if (decodedCache[i] == null) {
            char[] chars = encodedStrings[i].toCharArray();
            int k = 0;
            switch (chars[0] & 255) {
            case 0:
                k = 23;
                break;
            case 1:
                k = 8;
                break;
            case 2:
                k = 253;
                break;
            case 3:
                k = 84;
                break;
            case 4:
                k = 223;
                break;
            case 5:
                k = 102;
                break;
            case 6:
                k = 249;
                break;
            case 7:
                k = 115;
                break;
            case 8:
                k = 64;
                break;
            case 9:
                k = 247;
                break;
            case 10:
                k = 165;
                break;
            case 11:
                k = 40;
                break;
            case 12:
                k = 227;
                break;
            case 13:
                k = 58;
                break;
            case 14:
                k = 197;
                break;
            case 15:
                k = 242;
                break;
            case 16:
                k = 78;
                break;
            case 17:
                k = 193;
                break;
            case 18:
                k = 171;
                break;
            case 19:
                k = 195;
                break;
            case 20:
                k = 157;
                break;
            case 21:
                k = 97;
                break;
            case 22:
                k = 66;
                break;
            case 23:
                k = 183;
                break;
            case 24:
                k = 95;
                break;
            case 25:
                k = 18;
                break;
            case 26:
                k = 130;
                break;
            case 27:
                k = 250;
                break;
            case 28:
                k = 29;
                break;
            case 29:
                k = 239;
                break;
            case 30:
                k = 220;
                break;
            case 31:
                k = 185;
                break;
            case 32:
                k = 77;
                break;
            case 33:
                k = 147;
                break;
            case 34:
                k = 129;
                break;
            case 35:
                k = 70;
                break;
            case 36:
                k = 37;
                break;
            case 37:
                k = 251;
                break;
            case 38:
                k = 142;
                break;
            case 39:
                k = 133;
                break;
            case 40:
                k = 25;
                break;
            case 41:
                k = 156;
                break;
            case 42:
                k = 119;
                break;
            case 43:
                k = 98;
                break;
            case 44:
                k = 90;
                break;
            case 45:
                k = 47;
                break;
            case 46:
                k = 244;
                break;
            case 47:
                k = 56;
                break;
            case 48:
                k = 3;
                break;
            case 49:
                k = 80;
                break;
            case 50:
                k = 72;
                break;
            case 51:
                k = 92;
                break;
            case 52:
                k = 208;
                break;
            case 53:
                k = 238;
                break;
            case 54:
                k = 154;
                break;
            case 55:
                k = 73;
                break;
            case 56:
                k = 89;
                break;
            case 57:
                k = 112;
                break;
            case 58:
                k = 161;
                break;
            case 59:
                k = 180;
                break;
            case 60:
                k = 123;
                break;
            case 61:
                k = 231;
                break;
            case 62:
                k = 50;
                break;
            case 63:
                k = 125;
                break;
            case 64:
                k = 7;
                break;
            case 65:
                k = 22;
                break;
            case 66:
                k = 207;
                break;
            case 67:
                k = 191;
                break;
            case 68:
                k = 87;
                break;
            case 69:
                k = 99;
                break;
            case 70:
                k = 5;
                break;
            case 71:
                k = 181;
                break;
            case 72:
                k = 214;
                break;
            case 73:
                k = 69;
                break;
            case 74:
                k = 248;
                break;
            case 75:
                k = 30;
                break;
            case 76:
                k = 243;
                break;
            case 77:
                k = 16;
                break;
            case 78:
                k = 105;
                break;
            case 79:
                k = 32;
                break;
            case 80:
                k = 209;
                break;
            case 81:
                k = 110;
                break;
            case 82:
                k = 114;
                break;
            case 83:
                k = 17;
                break;
            case 84:
                k = 160;
                break;
            case 85:
                k = 204;
                break;
            case 86:
                k = 74;
                break;
            case 87:
                k = 199;
                break;
            case 88:
                k = 107;
                break;
            case 89:
                k = 103;
                break;
            case 90:
                k = 146;
                break;
            case 91:
                k = 109;
                break;
            case 92:
                k = 54;
                break;
            case 93:
                k = 234;
                break;
            case 94:
                k = 188;
                break;
            case 95:
                k = 31;
                break;
            case 96:
                k = 121;
                break;
            case 97:
                k = 11;
                break;
            case 98:
                k = 46;
                break;
            case 99:
                k = 174;
                break;
            case 100:
                k = 190;
                break;
            case 101:
                k = 1;
                break;
            case 102:
                k = 83;
                break;
            case 103:
                k = 206;
                break;
            case 104:
                k = 153;
                break;
            case 105:
                k = 230;
                break;
            case 106:
                k = 2;
                break;
            case 107:
                k = 85;
                break;
            case 108:
                k = 35;
                break;
            case 109:
                k = 159;
                break;
            case 110:
                k = 237;
                break;
            case 111:
                k = 15;
                break;
            case 112:
                k = 122;
                break;
            case 113:
                k = 138;
                break;
            case 114:
                k = 245;
                break;
            case 115:
                k = 218;
                break;
            case 116:
                k = 167;
                break;
            case 117:
                k = 36;
                break;
            case 118:
                k = 20;
                break;
            case 119:
                k = 65;
                break;
            case 120:
                k = 145;
                break;
            case 121:
                k = 81;
                break;
            case 122:
                k = 14;
                break;
            case 123:
                k = 144;
                break;
            case 124:
                k = 158;
                break;
            case 125:
                k = 216;
                break;
            case 126:
                k = 172;
                break;
            case 127:
                k = 28;
                break;
            case 128:
                k = 205;
                break;
            case 129:
                k = 38;
                break;
            case 130:
                k = 254;
                break;
            case 131:
                k = 126;
                break;
            case 132:
                k = 68;
                break;
            case 133:
                k = 211;
                break;
            case 134:
                k = 82;
                break;
            case 135:
                k = 235;
                break;
            case 136:
                k = 24;
                break;
            case 137:
                k = 151;
                break;
            case 138:
                k = 187;
                break;
            case 139:
                k = 139;
                break;
            case 140:
                k = 9;
                break;
            case 141:
                k = 79;
                break;
            case 142:
                k = 19;
                break;
            case 143:
                k = 34;
                break;
            case 144:
                k = 44;
                break;
            case 145:
                k = 225;
                break;
            case 146:
                k = 232;
                break;
            case 147:
                k = 21;
                break;
            case 148:
                k = 61;
                break;
            case 149:
                k = 134;
                break;
            case 150:
                k = 53;
                break;
            case 151:
                k = 186;
                break;
            case 152:
                k = 88;
                break;
            case 153:
                k = 150;
                break;
            case 154:
                k = 52;
                break;
            case 155:
                k = 219;
                break;
            case 156:
                k = 229;
                break;
            case 157:
                k = 196;
                break;
            case 158:
                k = 120;
                break;
            case 159:
                k = 236;
                break;
            case 160:
                k = 60;
                break;
            case 161:
                k = 221;
                break;
            case 162:
                k = 241;
                break;
            case 163:
                k = 57;
                break;
            case 164:
                k = 96;
                break;
            case 165:
                k = 100;
                break;
            case 166:
                k = 67;
                break;
            case 167:
                k = 27;
                break;
            case 168:
                k = 255;
                break;
            case 169:
                k = 75;
                break;
            case 170:
                k = 12;
                break;
            case 171:
                k = 194;
                break;
            case 172:
                k = 33;
                break;
            case 173:
                k = 177;
                break;
            case 174:
                k = 215;
                break;
            case 175:
                k = 252;
                break;
            case 176:
                k = 71;
                break;
            case 177:
                k = 163;
                break;
            case 178:
                k = 45;
                break;
            case 179:
                k = 141;
                break;
            case 180:
                k = 106;
                break;
            case 181:
                k = 42;
                break;
            case 182:
                k = 124;
                break;
            case 183:
                k = 39;
                break;
            case 184:
                k = 0;
                break;
            case 185:
                k = 152;
                break;
            case 186:
                k = 233;
                break;
            case 187:
                k = 131;
                break;
            case 188:
                k = 43;
                break;
            case 189:
                k = 41;
                break;
            case 190:
                k = 26;
                break;
            case 191:
                k = 192;
                break;
            case 192:
                k = 140;
                break;
            case 193:
                k = 94;
                break;
            case 194:
                k = 164;
                break;
            case 195:
                k = 62;
                break;
            case 196:
                k = 49;
                break;
            case 197:
                k = 176;
                break;
            case 198:
                k = 116;
                break;
            case 199:
                k = 169;
                break;
            case 200:
                k = 212;
                break;
            case 201:
                k = 228;
                break;
            case 202:
                k = 213;
                break;
            case 203:
                k = 170;
                break;
            case 204:
                k = 210;
                break;
            case 205:
                k = 162;
                break;
            case 206:
                k = 175;
                break;
            case 207:
                k = 10;
                break;
            case 208:
                k = 55;
                break;
            case 209:
                k = 168;
                break;
            case 210:
                k = 201;
                break;
            case 211:
                k = 48;
                break;
            case 212:
                k = 182;
                break;
            case 213:
                k = 93;
                break;
            case 214:
                k = 111;
                break;
            case 215:
                k = 222;
                break;
            case 216:
                k = 155;
                break;
            case 217:
                k = 166;
                break;
            case 218:
                k = 86;
                break;
            case 219:
                k = 178;
                break;
            case 220:
                k = 113;
                break;
            case 221:
                k = 200;
                break;
            case 222:
                k = 117;
                break;
            case 223:
                k = 143;
                break;
            case 224:
                k = 59;
                break;
            case 225:
                k = 246;
                break;
            case 226:
                k = 179;
                break;
            case 227:
                k = 118;
                break;
            case 228:
                k = 189;
                break;
            case 229:
                k = 202;
                break;
            case 230:
                k = 198;
                break;
            case 231:
                k = 51;
                break;
            case 232:
                k = 136;
                break;
            case 233:
                k = 203;
                break;
            case 234:
                k = 13;
                break;
            case 235:
                k = 132;
                break;
            case 236:
                k = 224;
                break;
            case 237:
                k = 217;
                break;
            case 238:
                k = 173;
                break;
            case 239:
                k = 240;
                break;
            case 240:
                k = 184;
                break;
            case 241:
                k = 148;
                break;
            case 242:
                k = 104;
                break;
            case 243:
                k = 4;
                break;
            case 244:
                k = 226;
                break;
            case 245:
                k = 76;
                break;
            case 246:
                k = 91;
                break;
            case 247:
                k = 101;
                break;
            case 248:
                k = 128;
                break;
            case 249:
                k = 127;
                break;
            case 250:
                k = 137;
                break;
            case 251:
                k = 108;
                break;
            case 252:
                k = 149;
                break;
            case 253:
                k = 135;
                break;
            case 254:
                k = 63;
                break;
            default:
                k = 6;
                break;
            }
            // Each starting key is a seed byte minus the selected key, wrapped into 0..255: with a
            // key of 40 and a low seed byte of 10, k1 = 10 - 40 + 256 = 226. k1 uses bits 0-7 of
            // the seed and k2 uses bits 8-15.
            int kb = k;
            int k1 = (seed & 255) - kb;
            if (k1 < 0)
                k1 += 256;
            int k2 = (seed & 65535) >>> 8;
            k2 = k2 - kb;
            if (k2 < 0)
                k2 += 256;
            for (int n = 0; n < chars.length; n++) {
                // even and odd positions use two separate rolling keys
                if (n % 2 == 0) {
                    chars[n] = (char) (chars[n] ^ k1);
                    k1 = (((k1 >>> 3) | (k1 << 5)) ^ chars[n]) & 255;
                } else {
                    chars[n] = (char) (chars[n] ^ k2);
                    k2 = (((k2 >>> 3) | (k2 << 5)) ^ chars[n]) & 255;
                }
            }
            // Interned and stored, so later calls with the same id return the cached string.
            decodedCache[i] = new String(chars).intern();
        }
        return decodedCache[i];
    }

    static {
        try {
            // Two packed blocks are split into parts, and each part is unmasked into the next slot
            // of a 16-entry table. The first part's length is given in code, and each later part
            // is preceded by a length character.
            String[] strings = new String[16];
            int stringIndex = 0;

            String packed = "";
            int packedLength = packed.length();
            char partLength = '$';
            int charIndex = -1;
            int key = 101;
            boolean lastBlock = false;
            while (true) {
                if (packedLength == 0) break;
                charIndex++;
                // charIndex has just been moved past the length character. With a length of 5 read
                // at index 36, the part spans indices 37 to 41 and the next length sits at 42.
                String part = packed.substring(charIndex, charIndex + partLength);
                char[] chars = part.toCharArray();
                int i = 0;
                // the first position is always unmasked, then the rest of the part
                do {
                    int mask;
                    // The mask repeats every seven positions, and each character is XORed with the
                    // block key combined with that mask.
                    switch (i % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 11;
                        break;
                    case 4:
                        mask = 23;
                        break;
                    case 5:
                        mask = 46;
                        break;
                    default:
                        mask = 28;
                        break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                    i++;
                } while (i < chars.length);

                strings[stringIndex++] = new String(chars).intern();
                if ((charIndex += partLength) < packedLength) {
                    partLength = packed.charAt(charIndex);
                    continue;
                }
                // After the second block the loop stops; otherwise it restarts with that block's
                // own first length and key.
                if (lastBlock)
                    break;
                // switch to the second block, masked with another key
                lastBlock = true;
                packed = "";
                packedLength = packed.length();
                partLength = '5';
                charIndex = -1;
                key = 104;
            }
            // Both tables must be assigned before the first decode call below, which reads them to
            // build the logger's arguments.
            encodedStrings = strings;
            decodedCache = new String[16];
            logger = Log.create(decode(-15629, 15582), decode(-15627, 7486),
                    decode(-15624, 24512));
            timeoutMillis = 1000L;
            // Single shared instances that deliverNext, onSendResult and scheduleNext recognize
            // only by reference, so they never reach the queue as ordinary events.
            endOfSnapshotMarker = new SnapshotEndEvent(null, -1L, Mode.COMMAND);
            clearSnapshotMarker = new CompositeEvent(null, -1L, Mode.COMMAND,
                    new UpdateEvent[0]);
        } catch (Throwable e) {
            // Any failure, checked or not, leaves the initializer as the original throwable rather
            // than a wrapper made here.
            throw rethrow(e);
        }
    }

    @SuppressWarnings("all")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t)
            throws T {
        // The cast to T is unchecked after erasure, so t is thrown unchanged. The RuntimeException
        // return type only lets callers write throw rethrow(e).
        throw (T) t;
    }
}
