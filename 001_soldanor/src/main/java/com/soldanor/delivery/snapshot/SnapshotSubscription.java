/*
 * Keeps one COMMAND-mode item's updates in order and queues them for delivery to a client.
 * processUpdate pushes each update through a PatchUtils buffer, transforms each ready record and
 * adds it to a SnapshotQueue. buildRecord fills a pull from the head of the queue, drainQueue
 * removes that record and settles the counters, and advanceTime then holds the drained record's
 * key. initialize must run before updates are accepted, attachClient before the first pull, and
 * drainQueue before each advanceTime. Every timeoutMillis the deadline forces a release of the
 * queue, and scheduleRelease keeps the base class's time in step with the queue.
 */
package com.soldanor.delivery.snapshot;

import com.soldanor.d.s.ItemGroup;
import com.soldanor.data.report.ReportChannel;
import com.soldanor.data.report.Reporter;
import com.soldanor.delivery.PullResult;
import com.soldanor.dispatch.UpdateKind;
import com.soldanor.session.client.ClientContext;
import com.soldanor.h.subscription.Item;
import com.soldanor.h.subscription.Notification;
import com.soldanor.init.Log;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.map.ItemUpdate;
import com.soldanor.h.subscription.SubscriptionException2;
import com.soldanor.snapshot.CompositeRecord;
import com.soldanor.snapshot.DefaultItemSubscription;
import com.soldanor.snapshot.FieldValues;
import com.soldanor.snapshot.RecordBase;

/**
 * Subscription for COMMAND mode items that queues snapshot and real-time updates for delivery.
 */
public class SnapshotSubscription extends SubscriptionBase {

    /** Encoded string table */
    private static final String[] ENCRYPTED;

    /** Decoded strings, filled on first use */
    private static final String[] DECODED;

    static {
        // Unpacks the packed string data into parts: each segment's length sits as a char just
        // before it, and each character is XORed with the seed and a position mask. After the
        // first block is read, a second block is unpacked the same way with a different seed.
        String[] parts = new String[20];
        int count = 0;
        String data = "";
        int length = data.length();
        char partLength = '(';
        int pos = -1;
        int seed = 66;
        boolean last = false;
        while (true) {
            // A block with no characters stops the loop before anything is read, so the slots of
            // parts stay null and decode returns an empty string for them.
            if (length == 0) break;
            pos++;
            // pos was just moved past the length char (from -1 to 0 for the first segment), so the
            // substring starts at the segment's first character.
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                // XOR undoes itself, so applying the same seed and mask to the stored characters
                // restores them.
                chars[index] = (char) (chars[index] ^ (seed ^ mask(index)));
                index++;
            } while (index < chars.length);
            parts[count++] = new String(chars).intern();
            pos += partLength;
            // The char right after a segment gives the length of the next one; reaching the end of
            // the data ends the current block.
            if (pos < length) {
                partLength = data.charAt(pos);
                continue;
            }
            // Once the second block is finished the loop stops; otherwise the state is reset to
            // read the second block.
            if (last) {
                break;
            }
            // second table, decoded with another seed
            last = true;
            data = "";
            length = data.length();
            partLength = '(';
            pos = -1;
            seed = 115;
        }
        // DECODED has the same 20 slots and is filled lazily, one entry per string, by decode.
        ENCRYPTED = parts;
        DECODED = new String[20];
    }

    /**
     * The logger's three names are read from the string table, so the table must be unpacked
     * before this field is set, which the static block ahead of it guarantees.
     */
    private static final Log log = Log.create(decode(-24559, 29208), decode(-24563, -6251),
            decode(-24552, -32246));
    
    /**
     * Lowest update sequence accepted; set by initialize and checked in processUpdate under the
     * instance lock.
     */
    private long minSequence;

    /** Utility for real-time patch processing */
    private PatchUtils buffer;

    /** Deferred updates */
    private SnapshotQueue queue;

    /**
     * Created per client in attachClient and then used by buildRecord, enqueueUpdate and
     * drainQueue, so a pull before attachClient has no updater.
     */
    private PatchResults updater;

    /**
     * Fallback release time used by scheduleRelease when the queue reports no next time; moved
     * forward on each advanceTime.
     */
    private long startMillis;

    /**
     * Record taken out by drainQueue and consumed by advanceTime, which requires it to be non-null
     * and sets it back to null.
     */
    private RecordBase pending;
    
    /** 
     * If true, snapshot records are skipped
     */
    private final boolean conflate;
    
    /**
     * Number of records accounted for delivery.
     */
    private int sent;

    /**
     * Incremented in drainQueue for each clear marker and for each non-snapshot record removed.
     */
    private long droppedCount;

    /**
     * Grows by the queue's early count at each drain.
     */
    private long sentCount;

    /**
     * Grows at each drain by the records counted in sent that are neither still queued, early, nor
     * the one just removed.
     */
    private long skippedCount;
    
    /** time at which the queue is released even without a pull */
    private long deadline;
    
    /**
     * Shared by all instances; each deadline is set to the current time plus this many
     * milliseconds.
     */
    private static long timeoutMillis = 1000;

    /**
     * Marker record for the end of the snapshot
     */
    public static final RecordBase endOfSnapshotMarker = new DefaultItemSubscription(null, -1, Mode.COMMAND);
    
    /**
     * Marker record for a snapshot clear
     */
    public static final RecordBase clearSnapshotMarker = new CompositeRecord(null, -1, Mode.COMMAND,
            new RecordBase[0]);

    /**
     * Multiplier applied in getPendingCount; setBatchFactor can change it.
     */
    private int batchFactor = 10;


    /**
     * The key read here is what advanceTime passes to queue.hold, so records with the same key
     * share one hold.
     */
    public static String keyOf(FieldValues values) {
        return values.field(decode(-24545, 27931)).asString();
    }

    /**
     * The type read here is compared with a table string in buildRecord and advanceTime to decide
     * extra tracking and delays.
     */
    public static String typeOf(FieldValues values) {
        return values.field(decode(-24557, 17415)).asString();
    }

    /**
     * buffer stays null until initialize, so processUpdate discards every update that arrives
     * before initialize.
     */
    public SnapshotSubscription(Item item, int idInGroup, ItemGroup group, boolean enabled, boolean conflateUpdates) {
        super(item, idInGroup, group);

        this.queue = new SnapshotQueue(enabled);
        this.buffer = null;
        this.startMillis = System.currentTimeMillis();
        this.conflate = conflateUpdates;
        this.sent = 0;
        this.droppedCount = 0;
        this.sentCount = 0;
        this.skippedCount = 0;
        this.deadline = System.currentTimeMillis() + timeoutMillis;
    }

    @Override
    public void attachClient(ClientContext ctx, Reporter reporter) {
        // Builds the updater from the item id, the group index, the item info and the client.
        updater = PatchResults.create(item.getId(), groupIndex, item.getInfo(), ctx, reporter);
    }
    
    /**
     * Initialize the subscription.
     */
    @Override
    public synchronized void initialize(long minRealtimeSequence) {
        // Runs under the same lock as processUpdate's checks, so an update sees minSequence and
        // buffer set together. A second call changes minSequence but keeps the existing buffer.
        minSequence = minRealtimeSequence;
        if (buffer == null) {
            buffer = new PatchUtils(minRealtimeSequence);
        }
    }

    @Override
    public void reportOverflow(long capacity, Reporter report) {
        // Warning text is a table string followed by the item name.
        report.warn(decode(-24547, -13472) + item.getInfo().getName());
    }

    /**
     * Processes an update for the item.
     *
     * @param update the update record
     * @param snapshotOnly if true, the update is refused
     * @param oldForUpdates passed on to the transformation of each record
     * @param ctx the client context
     * @param reporter where problems are reported
     */
    @Override
    public void processUpdate(RecordBase update, boolean snapshotOnly, Notification oldForUpdates,
            ClientContext ctx, Reporter reporter)
                    throws ItemUpdate, SubscriptionException2 {
        // Read once per call; several branches below act differently depending on whether it is
        // null.
        String marker = PatchUtils.getMarker();

        // Updates flagged as snapshot-only are reported and refused without touching the buffer or
        // the queue.
        if (snapshotOnly) {
            reporter.warn(decode(-24562, -26618) + update.describe());
            return;
        }

        long numsequence = update.getSequence(); 
        // The checks below happen under the lock, while adding to and draining the buffer happen
        // after it is released.
        synchronized(this) {
            if (buffer == null) {
                //subscription is being terminated
                return;
            }
            // With minSequence 100, an update of sequence 99 is dropped and one of sequence 100
            // goes on.
            if (numsequence < minSequence) {
                //update is older than subscription moment
                return;
            }
        }   

        try {
            // The buffer may refuse an update with a SequenceException; the update is then
            // reported and dropped.
            buffer.add(update);
        }
        catch(SequenceException se) {
            reporter.error(decode(-24558, -24977) + update.describe(), se);
            return;
        }

        // Takes every record the buffer has ready; a record that fails is skipped and the loop
        // tries the next one.
        while (true) {
            RecordBase partial;
            try {
                partial = buffer.next();
            } catch (SequenceException se) {
                buffer.skip();
                reporter.error(decode(-24556, 19937) + update.describe(), se);
                continue;
            }
            if (partial == null && marker != null) {
                return;
            }
            // A snapshot record is skipped when conflating (with a marker set); a
            // DefaultItemSubscription snapshot becomes the shared end-of-snapshot marker so
            // buildRecord and drainQueue can recognise it by identity.
            if (partial.isSnapshot()) {
                if (conflate && marker != null) {
                    continue;
                }
                if (partial instanceof DefaultItemSubscription) {
                    partial = SnapshotSubscription.endOfSnapshotMarker;
                }
            }

            RecordBase decoded = null;

            // sent is counted before transform runs, so a record that transform turns into null is
            // still counted and later shows up in the skipped figures.
            sent++;
            if ((decoded = transform(partial, oldForUpdates, reporter)) != null) {
                RecordBase[] sequencer = null;
                // A composite record is expanded into single records against the table schema when
                // the client is not connected, and their number is added to sent. When connected,
                // the queue is rebuilt instead; with no marker, only the first expanded record is
                // queued and the composite itself is added afterwards.
                if (decoded instanceof CompositeRecord) {
                    CompositeRecord batched = (CompositeRecord) decoded;
                    if (!ctx.isConnected()) {
                        sequencer = batched.expand(getTable().getSchema());
                        sent += sequencer.length;
                        for (RecordBase expanded : sequencer) {
                            queue.add(expanded);
                            if (marker == null) {
                                break;
                            }
                        }
                        if (marker == null) {
                            queue = queue.rebuild();
                        }
                    } else {
                        queue = queue.rebuild();
                    }
                    if (marker == null) {
                        queue.add(decoded);
                    }
                } else {
                    queue.add(decoded);
                }
                // Each queued record can change the queue's next release time, so the
                // subscription's time is recomputed right away.
                scheduleRelease();
                //regardless of whether the update is sent, the timeout is checked
                checkDelivery();               
            }

            // With no marker, only one record is handled per call.
            if (marker == null) {
                return;
            }
        }
    }

    // sanity checks of the queue against the deadline, done only when debug logging is enabled
    private void checkDelivery() {
        // Costs nothing unless debug logging is on, since every check below is skipped.
        if (!log.isDebugEnabled()) {
            return;
        }

        long currentTime = now();

        // Before the deadline, a queue that is not idle must yield a record at the current time.
        // Past the deadline, an overdue queue is an error; when the time equals the deadline
        // exactly (deadline 5000, time 5000) the method returns first.
        if (currentTime < deadline) {
            if (queue.isIdle()) {
                return;
            }
            RecordBase next = queue.peek(currentTime);
            if (next == null) {
                throw new RuntimeException(decode(-24550, 23447));
            }
        } else {
            if (currentTime <= deadline) {
                return;
            }
            if (queue.isOverdue()) {
                throw new RuntimeException(decode(-24554, 67));
            }
        }
    }

    /**
     * Tells whether this subscription has any record that should be sent to the client.
     */
    @Override
    public boolean hasPending() {   
        // True when the queue holds a record ready to go or has passed its overdue point.
        return !queue.isIdle() || queue.isOverdue();
    }

    /**
     * Fills the result with the next record to be sent to the client.
     *
     * @param result
     *        the result to fill
     */
    @Override
    public void buildRecord(PullResult result) {
        // Read once; when it is not null, marker records stop processing after setting their kind.
        String marker = PatchUtils.getMarker();

        RecordBase tmp = null;

        // The deadline has passed: the queue is released and the deadline moved on. With deadline
        // 10000 and the time 10250 the new deadline is 11250; if nothing can be peeked afterwards
        // the pull is marked EMPTY.
        if (System.currentTimeMillis() >= deadline) {
            checkDelivery();
            if (log.isInfoEnabled()) {
                log.info(decode(-24564, 4823) + item.getInfo().getName());
            }
            queue.release();
            deadline = System.currentTimeMillis() + timeoutMillis;
            scheduleRelease();
            checkDelivery();
            tmp = queue.peek(now());
            if (tmp == null) {
                result.setKind(UpdateKind.EMPTY);
                return;
            }
        } else {
            // Otherwise the caller is expected to pull only after hasPending reported true; a null
            // peek is only reported on a channel and the result is left as it was.
            assert now() <= System.currentTimeMillis();
            assert !queue.isIdle();
            checkDelivery();
            tmp = queue.peek(now());
            if (tmp == null) {
                assert false;
                Reporter.channel(decode(-24553, 28924)).warning().print(
                        decode(-24548, -17824));
                return;
            }
        }

        // The markers are compared by identity, since they are the shared instances substituted in
        // processUpdate.
        if (tmp == endOfSnapshotMarker) {
            result.setKind(UpdateKind.ENDOFSNAPSHOT);
            if (marker != null) {
                return;
            }
        }
        if (tmp == clearSnapshotMarker) {
            result.setKind(UpdateKind.CLEARSNAPSHOT);
            if (marker != null) {
                return;
            }
        }
        
        if (tmp.isSnapshot()) {
            result.setKind(UpdateKind.SNAPSHOT);
        }
        
        // Every delivered record is tracked; records of the type named by the table string are
        // also registered as pending once the updater's depth is above 2.
        updater.track(tmp);

        if (typeOf(tmp).equals(decode(-24546, 27511))) {
            if (updater.depth() > 2) {
                enqueueUpdate(tmp);
            }
        }
        
        // The updater writes its content into the result's target using the table schema.
        updater.flush(result.target, getTable().getSchema());
        
        int sentEarly = queue.earlyCount();
        if (sentEarly > 0) {
            result.addEarly(sentEarly);
        }

        // Records counted in sent that are neither queued nor early are reported as skipped: with
        // sent 7, queue size 4 and 1 early, 2 are skipped.
        int remaining = sent - queue.size() - sentEarly;
        assert remaining >= 0;
        if (remaining > 0) {
            result.addSkipped(remaining);
        }
    }

    private void enqueueUpdate(RecordBase tmp) {
        // Wraps this subscription and the record so the updater can track them together.
        updater.trackPending(new PendingUpdate(this, tmp));
    }
    
    /**
     * Takes the next record out of the queue and updates the counters.
     */
    @Override
    public void drainQueue(boolean isTLU) {
        String marker = PatchUtils.getMarker();
        // Unless the TLU flag is set, the drain leaves everything as it was.
        if (!isTLU) {
            return;
        }
        assert !queue.isIdle();
        
        checkDelivery();

        int sentEarly = queue.earlyCount();

        // The labelled block lets marker records with a marker set jump past the counting and go
        // straight to rescheduling.
        accounting: {
            pending = queue.poll(now());

            // Marker records are not real updates, so they are taken off sent; a clear marker also
            // counts as dropped.
            if (pending == endOfSnapshotMarker) {
                sent--;
                if (marker != null) {
                    break accounting;
                }
            }
            if (pending == clearSnapshotMarker) {
                sent--;
                droppedCount++;
                if (marker != null) {
                    break accounting;
                }
            }
            if (pending == null) {
                assert false;
                ReportChannel channel = Reporter.channel(decode(-24560, 21951));
                channel.warning().print(decode(-24561, -16900));
            }
            // Each non-snapshot record removed counts as dropped.
            if (pending != null || marker == null) {
                if (!pending.isSnapshot()) {
                    droppedCount++;
                }
            }

            int enqueued = queue.size();
            // The -1 stands for the record just removed. With sent 6, queue size 3 after the poll
            // and 1 early, skippedCount grows by 1, sentCount by 1, and sent becomes 3.
            skippedCount += (sent - enqueued - sentEarly - 1);
            sentCount += sentEarly;
            queue.consumeEarly(sentEarly);

            sent = enqueued;
            // Closes the updater's round after the counters are settled.
            updater.endRound();
        }
        scheduleRelease();
        checkDelivery();
    }

    @Override
    protected void setBatchFactor(int factor) {
        batchFactor = factor;
    }

    @Override
    public int getPendingCount() {
        // When the item has an interval the count is per key, otherwise per record; 4 keys with
        // batchFactor 10 give 40.
        return (item.getInfo().getInterval() > 0) ? queue.keyCount() * batchFactor :  queue.count() * batchFactor;
    }

    /**
     * Always 0 for this subscription.
     */
    @Override
    protected long pendingTimestamp() {
        return 0;
    }

    /**
     * Advances the time of the subscription to the next release time of the queue,
     * or to the deadline if the queue is overdue and its next time is later.
     */ 
    private void scheduleRelease() {
        // A next time of 0 means the queue has none, so startMillis is used instead. If the queue
        // is overdue and its next time is later than the deadline, time is advanced only to the
        // deadline: bound 12000 with deadline 11000 advances to 11000, so the timeout release is
        // not postponed.
        long bound = queue.nextTime();
        if (bound == 0L) {
            bound = startMillis;
        }
        if (queue.isOverdue()) {
            if (bound > deadline) {
                if (log.isInfoEnabled()) {
                    log.info(decode(-24555, 30570) + item.getInfo().getName());
                }
                // Calls the base class's version, not the override below, which would consume the
                // pending record.
                super.advanceTime(deadline, 0L);
                return;
            }
        }
        super.advanceTime(bound, 0L);    
    }
    
    /**
     * Releases the record taken by the last drain and puts its key on hold when a delay applies.
     * 
     * @param timeBound the instant in time that is considered now
     */
    @Override
    protected void advanceTime(long timeBound, long realtime) {
        String marker = PatchUtils.getMarker();

        checkDelivery();
        
        // Requires a preceding drainQueue to have set pending.
        assert pending != null;

        holding: {
            if (pending == SnapshotSubscription.endOfSnapshotMarker) {
                //do nothing
                break holding;
            }
            // A clear marker holds with a null key and no delay.
            if (pending == SnapshotSubscription.clearSnapshotMarker) {
                queue.hold(null, 0L);
                if (marker != null) {
                    break holding;
                }
            }
            // For a record whose type differs from the table string, addDelay computes when its
            // key may be released after the item's interval. A time later than timeBound holds the
            // key until then, otherwise it is held with 0. With no marker, the key is then held
            // again with 0 and the flow reaches the last hold as well.
            if (!typeOf(pending).equals(decode(-24549, -23374))) {
                assert timeBound <= System.currentTimeMillis();
                
                long dueMillis = addDelay(timeBound, item.getInfo().getInterval());
                if (dueMillis > timeBound) {
                    queue.hold(keyOf(pending), dueMillis);
                    if (marker == null) {
                        queue.hold(keyOf(pending), 0);
                    }
                } else {
                    queue.hold(keyOf(pending), 0);
                }
                if (marker != null) {
                    break holding;
                }
            }
            queue.hold(keyOf(pending), 0);
        }
        
        // Cleared so the next drainQueue must supply a new record before advanceTime runs again.
        pending = null;
        
        // The base time for the next schedule becomes timeBound plus the realtime delay, as
        // computed by addDelay.
        startMillis = addDelay(timeBound, realtime);
        scheduleRelease();
        checkDelivery();
    }

    @Override
    public void reset() {}

    @Override
    public long getDroppedCount() {
       // Grows only in drainQueue.
       return droppedCount;
    }

    @Override
    public long getSentCount() {
        return sentCount;
    }

    @Override
    public long getSkippedCount() {
        return skippedCount;
    }

    /**
     * Picks a value by position modulo 7, so the mask repeats every seven characters.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0: return 70;
            case 1: return 63;
            case 2: return 67;
            case 3: return 108;
            case 4: return 61;
            case 5: return 120;
            default: return 64;
        }
    }

    private static String decode(int id, int key) {
        // The id is turned into a table index by XOR and its low 16 bits; an empty slot yields an
        // empty string, and each decoded string is cached in DECODED after the first call.
        int index = (id ^ 0xffffa01d) & 0xffff;
        if (ENCRYPTED[index] == null) return "";
        if (DECODED[index] == null) {
            char[] chars = ENCRYPTED[index].toCharArray();
            int seed = seedFor(chars[0] & 0xff);
            // The key's low and high bytes, each minus the seed and wrapped into 0 to 255, start
            // two rolling keys for even and odd positions. For example, low byte 10 with seed 20
            // gives -10, which wraps to 246.
            int even = (key & 0xff) - seed;
            if (even < 0) {
                even += 256;
            }
            int odd = ((key & 0xffff) >>> 8) - seed;
            if (odd < 0) {
                odd += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ even);
                    // After each character is restored, its rolling key is rotated right by three
                    // bits within a byte and mixed with that restored character, so every
                    // character depends on the ones before it at the same parity.
                    even = ((even >>> 3 | even << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ odd);
                    odd = ((odd >>> 3 | odd << 5) ^ chars[i]) & 0xff;
                }
            }
            DECODED[index] = new String(chars).intern();
        }
        return DECODED[index];
    }

    private static int seedFor(int first) {
        // A fixed lookup from the first character's low byte to the starting value; inputs 0 to
        // 254 are listed and 255 falls to the default.
        switch (first) {
            case 0: return 247;
            case 1: return 197;
            case 2: return 70;
            case 3: return 133;
            case 4: return 75;
            case 5: return 89;
            case 6: return 178;
            case 7: return 11;
            case 8: return 82;
            case 9: return 143;
            case 10: return 211;
            case 11: return 43;
            case 12: return 248;
            case 13: return 112;
            case 14: return 149;
            case 15: return 85;
            case 16: return 94;
            case 17: return 63;
            case 18: return 121;
            case 19: return 184;
            case 20: return 64;
            case 21: return 22;
            case 22: return 36;
            case 23: return 139;
            case 24: return 253;
            case 25: return 40;
            case 26: return 51;
            case 27: return 109;
            case 28: return 200;
            case 29: return 38;
            case 30: return 241;
            case 31: return 222;
            case 32: return 142;
            case 33: return 172;
            case 34: return 50;
            case 35: return 243;
            case 36: return 138;
            case 37: return 240;
            case 38: return 228;
            case 39: return 73;
            case 40: return 239;
            case 41: return 123;
            case 42: return 66;
            case 43: return 194;
            case 44: return 170;
            case 45: return 145;
            case 46: return 72;
            case 47: return 65;
            case 48: return 31;
            case 49: return 79;
            case 50: return 209;
            case 51: return 95;
            case 52: return 107;
            case 53: return 210;
            case 54: return 69;
            case 55: return 168;
            case 56: return 84;
            case 57: return 46;
            case 58: return 37;
            case 59: return 5;
            case 60: return 42;
            case 61: return 150;
            case 62: return 163;
            case 63: return 34;
            case 64: return 92;
            case 65: return 54;
            case 66: return 188;
            case 67: return 87;
            case 68: return 131;
            case 69: return 59;
            case 70: return 233;
            case 71: return 157;
            case 72: return 146;
            case 73: return 217;
            case 74: return 8;
            case 75: return 47;
            case 76: return 9;
            case 77: return 151;
            case 78: return 195;
            case 79: return 230;
            case 80: return 152;
            case 81: return 90;
            case 82: return 101;
            case 83: return 15;
            case 84: return 164;
            case 85: return 28;
            case 86: return 120;
            case 87: return 17;
            case 88: return 68;
            case 89: return 10;
            case 90: return 80;
            case 91: return 48;
            case 92: return 122;
            case 93: return 215;
            case 94: return 255;
            case 95: return 4;
            case 96: return 220;
            case 97: return 33;
            case 98: return 52;
            case 99: return 242;
            case 100: return 245;
            case 101: return 30;
            case 102: return 180;
            case 103: return 189;
            case 104: return 147;
            case 105: return 130;
            case 106: return 108;
            case 107: return 223;
            case 108: return 160;
            case 109: return 58;
            case 110: return 251;
            case 111: return 185;
            case 112: return 129;
            case 113: return 24;
            case 114: return 77;
            case 115: return 105;
            case 116: return 106;
            case 117: return 140;
            case 118: return 203;
            case 119: return 119;
            case 120: return 208;
            case 121: return 62;
            case 122: return 132;
            case 123: return 162;
            case 124: return 103;
            case 125: return 25;
            case 126: return 199;
            case 127: return 179;
            case 128: return 235;
            case 129: return 186;
            case 130: return 207;
            case 131: return 60;
            case 132: return 61;
            case 133: return 57;
            case 134: return 137;
            case 135: return 204;
            case 136: return 21;
            case 137: return 198;
            case 138: return 153;
            case 139: return 227;
            case 140: return 32;
            case 141: return 213;
            case 142: return 23;
            case 143: return 93;
            case 144: return 53;
            case 145: return 244;
            case 146: return 250;
            case 147: return 67;
            case 148: return 83;
            case 149: return 99;
            case 150: return 96;
            case 151: return 161;
            case 152: return 226;
            case 153: return 205;
            case 154: return 118;
            case 155: return 158;
            case 156: return 191;
            case 157: return 219;
            case 158: return 144;
            case 159: return 169;
            case 160: return 181;
            case 161: return 225;
            case 162: return 206;
            case 163: return 128;
            case 164: return 246;
            case 165: return 196;
            case 166: return 13;
            case 167: return 14;
            case 168: return 111;
            case 169: return 91;
            case 170: return 212;
            case 171: return 221;
            case 172: return 56;
            case 173: return 135;
            case 174: return 86;
            case 175: return 35;
            case 176: return 98;
            case 177: return 229;
            case 178: return 154;
            case 179: return 165;
            case 180: return 71;
            case 181: return 238;
            case 182: return 39;
            case 183: return 176;
            case 184: return 97;
            case 185: return 148;
            case 186: return 74;
            case 187: return 193;
            case 188: return 141;
            case 189: return 49;
            case 190: return 125;
            case 191: return 55;
            case 192: return 218;
            case 193: return 214;
            case 194: return 88;
            case 195: return 76;
            case 196: return 81;
            case 197: return 201;
            case 198: return 136;
            case 199: return 102;
            case 200: return 113;
            case 201: return 44;
            case 202: return 41;
            case 203: return 3;
            case 204: return 183;
            case 205: return 187;
            case 206: return 182;
            case 207: return 2;
            case 208: return 234;
            case 209: return 175;
            case 210: return 232;
            case 211: return 159;
            case 212: return 100;
            case 213: return 134;
            case 214: return 7;
            case 215: return 155;
            case 216: return 202;
            case 217: return 104;
            case 218: return 237;
            case 219: return 27;
            case 220: return 6;
            case 221: return 1;
            case 222: return 78;
            case 223: return 45;
            case 224: return 224;
            case 225: return 20;
            case 226: return 236;
            case 227: return 177;
            case 228: return 114;
            case 229: return 249;
            case 230: return 173;
            case 231: return 166;
            case 232: return 192;
            case 233: return 117;
            case 234: return 156;
            case 235: return 115;
            case 236: return 18;
            case 237: return 126;
            case 238: return 231;
            case 239: return 252;
            case 240: return 116;
            case 241: return 0;
            case 242: return 216;
            case 243: return 124;
            case 244: return 19;
            case 245: return 167;
            case 246: return 174;
            case 247: return 127;
            case 248: return 26;
            case 249: return 190;
            case 250: return 16;
            case 251: return 110;
            case 252: return 254;
            case 253: return 29;
            case 254: return 171;
            default: return 12;
        }
    }
}
