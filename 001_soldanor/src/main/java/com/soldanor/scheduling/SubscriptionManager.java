/*
 * Orders per-item updates by sequence number before passing them to a request handler: it rejects
 * stale or repeated numbers, holds early arrivals in a per-item pending list with an expiry time,
 * and reports skipped numbers as lost updates. handleUpdate is the entry point. Under the instance
 * lock it finds or creates a CacheEntry for the item, then either sends the next expected update
 * to the serial connection queue or parks it. The tasks created here (SubscribeTask, StreamOpener,
 * RetryTask, ExpiryTask) receive this manager, and the package-level static methods give them
 * pollNext, scheduleDrain, handleFailure and the sink. Each entry's lastSequence, processing and
 * dispatched fields are the state shared by all of these paths.
 */
package com.soldanor.scheduling;

import com.soldanor.map.AbstractStatusBase;
import com.soldanor.map.ClientSettings;
import com.soldanor.adapter.map.ProviderClient;
import com.soldanor.adapter.map.ProviderException;
import com.soldanor.map.ProviderRegistry;
import com.soldanor.subscriptions.ErrorCodes;
import com.soldanor.data.ItemUpdate;
import com.soldanor.protocol.errors.KeyFieldException;
import com.soldanor.init.Strings;
import com.soldanor.kernel.logging.Logger;
import com.soldanor.kernel.logging.LoggerProvider;
import com.soldanor.scheduler.ConnectionHost;
import com.soldanor.kernel.scheduler.Scheduler;
import com.soldanor.session.SubscriptionException;
import com.soldanor.session.client.RequestHandler;
import com.soldanor.h.subscription.Notification;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Per-item sequencing state is read and changed only inside synchronized (this) blocks. Code that
 * touches it from outside this class must go through the static forwarders so that it keeps that
 * lock discipline.
 */
public class SubscriptionManager {

    private final Notification session;
    /**
     * Obtained once from ProviderRegistry for this session's client settings. Dispatched updates
     * run through it as tasks.
     */
    private final ConnectionHost serialQueue;
    /**
     * Captured from the first handleUpdate call and never replaced. describeItem, reportGap and
     * handleFailure dereference it, so they must not run before an update has arrived.
     */
    private RequestHandler sink;
    /**
     * Keyed by item name and created lazily by getEntry. Entries are never removed here.
     */
    private HashMap<String, CacheEntry> entries;
    /**
     * Static, so the delayed drain and retry tasks of every manager instance share one scheduler.
     */
    private static Scheduler scheduler;
    private static final LoggerProvider clientFactory;
    /**
     * Upper bound and default for how long a parked update waits. It also sets the drain interval,
     * which is half this value. It is read once at class load, with 30000 passed as the fallback.
     */
    private static long timeoutMillis;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static {
        // Fills a 43-slot table of masked strings. decodedStrings is a parallel cache of the same
        // size, filled on first use by decode.
        String[] strings = new String[43];
        int count = unpackStrings("", 2, 10, strings, 0);
        unpackStrings("", 27, 55, strings, count);
        encodedStrings = strings;
        decodedStrings = new String[43];
        scheduler = new Scheduler(decode(23431, -10515));
        clientFactory = Logger.getProvider(decode(23476, 10379));
        timeoutMillis = Strings.getLong(decode(23439, -29946), 30000L);
    }

    public SubscriptionManager(Notification session) {
        this.session = session;
        ClientSettings clientSettings = session.getClientSettings();
        this.serialQueue = ProviderRegistry.getInstance().getQueue(clientSettings);
    }

    /**
     * Returns the entry for item, creating it on first sight. A snapshot item starts at
     * lastSequence -1 so that sequence 0 is the first one accepted; any other item starts at 0 so
     * that 1 is expected first.
     */
    private CacheEntry getEntry(String item, boolean snapshot) {
        if (this.entries == null) {
            this.entries = new HashMap<>();
        }
        CacheEntry entry = this.entries.get(item);
        if (entry == null) {
            entry = new CacheEntry();
            entry.itemName = item;
            entry.lastSequence = snapshot ? -1 : 0;
            this.entries.put(item, entry);
        }
        return entry;
    }

    /**
     * Accepts one update for sequencing. Unsequenced updates are always opened on the serial
     * queue, and their number, if present, only feeds the ordering bookkeeping. A sequenced update
     * is sent at once only when it is exactly lastSequence+1 and nothing is in flight; otherwise
     * it is parked with a clamped timeout. Stale or repeated numbers raise KeyFieldException with
     * STALE_SEQUENCE or DUPLICATE_SEQUENCE.
     */
    public void handleUpdate(ItemUpdate update, Long timeoutSpec, boolean itemLost, RequestHandler sink) throws KeyFieldException {
        Logger log = clientFactory.getLogger(update.logger);
        update.logger = log;

        synchronized (this) {
            // First caller wins. Later sinks passed in are ignored for the life of this manager.
            if (this.sink == null) {
                this.sink = sink;
            }

            CacheEntry entry = this.getEntry(update.getItemName(), update.isSnapshot());
            Integer seq = update.getSequence();

            // Example for this path: with lastSequence 4, sequence 3 is stale, 4 is a duplicate,
            // and 5 or higher goes to insertInOrder.
            if (update.isUnsequenced()) {
                if (seq != null) {
                    int sno = seq;
                    if (sno < entry.lastSequence) {
                        log.info(decode(23479, -4408) + this.describeItem(entry.itemName, sno) + decode(23455, -16026));
                        throw new KeyFieldException(decode(23475, -22440), ErrorCodes.STALE_SEQUENCE);
                    }

                    if (sno == entry.lastSequence) {
                        log.info(decode(23482, -20880) + this.describeItem(entry.itemName, sno) + decode(23435, -350));
                        throw new KeyFieldException(decode(23480, -15030), ErrorCodes.DUPLICATE_SEQUENCE);
                    }

                    if (!insertInOrder(update, entry)) {
                        log.info(decode(23482, -20880) + this.describeItem(entry.itemName, sno) + decode(23447, -27712));
                        throw new KeyFieldException(decode(23480, -15030), ErrorCodes.DUPLICATE_SEQUENCE);
                    }

                    // insertInOrder has just ensured the pending list exists, which drainDue
                    // needs.
                    this.scheduleDrain(entry);
                }

                // Runs even when the update has no sequence number, so unsequenced updates are
                // never held back by gaps.
                this.serialQueue.runTask(new StreamOpener(this, update, itemLost));
            } else {
                assert seq != null;
                int sno = seq;
                if (sno < entry.lastSequence) {
                    log.info(decode(23477, -8130) + this.describeItem(entry.itemName, sno) + decode(23473, 14418));
                    throw new KeyFieldException(decode(23426, -10563), ErrorCodes.STALE_SEQUENCE);
                }

                if (sno == entry.lastSequence) {
                    log.info(decode(23425, -28389) + this.describeItem(entry.itemName, sno) + decode(23443, 9344));
                    throw new KeyFieldException(decode(23452, -16812), ErrorCodes.DUPLICATE_SEQUENCE);
                }

                // Example: lastSequence 4, update 5, idle entry. The update is marked in flight
                // and sent now; pollNext later adds its 5 to lastSequence through the dispatched
                // flag.
                if (sno == entry.lastSequence + 1 && !entry.processing) {
                    entry.processing = true;
                    entry.dispatched = true;
                    this.serialQueue.runTask(new SubscribeTask(this, update, entry, itemLost, decode(23478, 9800)));
                } else {
                    if (sno <= entry.lastSequence + 1) {
                        // Reaching here with sno at most lastSequence+1 means the next number is
                        // already in flight. If dispatched is true it is that same number, so it
                        // is rejected; otherwise it is parked like a future update.
                        assert sno == entry.lastSequence + 1 && entry.processing;

                        if (entry.dispatched) {
                            log.info(decode(23482, -20880) + this.describeItem(entry.itemName, sno) + decode(23438, -8124));
                            throw new KeyFieldException(decode(23480, -15030), ErrorCodes.DUPLICATE_SEQUENCE);
                        }
                    }

                    // The timeout is clamped into 0..timeoutMillis. With timeoutMillis 30000: null
                    // gives 30000, 45000 gives 30000, -1 gives 30000, and 5000 stays 5000.
                    if (timeoutSpec == null) {
                        timeoutSpec = timeoutMillis;
                    }

                    if (timeoutSpec > timeoutMillis) {
                        log.debug(decode(23472, 267) + timeoutSpec + decode(23432, 12453) + this.describeItem(entry.itemName, sno) + decode(23436, -4512) + timeoutMillis + decode(23449, 23686));
                        timeoutSpec = timeoutMillis;
                    }

                    if (timeoutSpec < 0L) {
                        timeoutSpec = timeoutMillis;
                    }

                    // A false result means the same sequence is already parked. Only an accepted
                    // update arms a RetryTask for its own timeout.
                    if (insertPending(update, entry, itemLost, timeoutSpec)) {
                        this.scheduleTimeout(entry, timeoutSpec);
                        // Logged as a warning when nothing is in flight, because the parked update
                        // then waits on a gap rather than behind an update already being
                        // processed.
                        if (!entry.processing) {
                            log.warn(decode(23437, 6885) + this.describeItem(entry.itemName, sno) + decode(23450, -26625) + timeoutSpec + decode(23440, -1620));
                        } else {
                            log.debug(decode(23427, -12175) + this.describeItem(entry.itemName, sno) + decode(23444, -8415) + timeoutSpec + decode(23440, -1620));
                        }
                    } else {
                        log.info(decode(23482, -20880) + this.describeItem(entry.itemName, sno) + decode(23446, -18027));
                        throw new KeyFieldException(decode(23480, -15030), ErrorCodes.DUPLICATE_SEQUENCE);
                    }
                }
            }
        }
    }

    /**
     * Parks a sequenced update in the pending list, which this path keeps in ascending sequence
     * order. Returns false without inserting when the sequence is already present. The assertion
     * states the caller's precondition: the number is past the next expected one, or it is the
     * next one while another update is being processed.
     */
    private static boolean insertPending(ItemUpdate update, CacheEntry entry, boolean itemLost, long timeoutSpec) {
        assert update.getSequence() != null;
        int sequence = update.getSequence();
        assert sequence > entry.lastSequence + 1 || sequence == entry.lastSequence + 1 && entry.processing;

        if (CacheEntry.getPending(entry) == null) {
            CacheEntry.setPending(entry, new LinkedList<>());
        }

        PendingUpdate pu = new PendingUpdate();
        pu.update = update;
        pu.itemLost = itemLost;
        // Absolute deadline in milliseconds since the epoch. pollNext compares it against the
        // current time to decide whether a gap may be skipped.
        pu.expiresAt = System.currentTimeMillis() + timeoutSpec;
        if (CacheEntry.getPending(entry).isEmpty()) {
            CacheEntry.getPending(entry).add(pu);
        } else {
            // Fast path for the common case of arriving in order behind the current tail.
            if (CacheEntry.getPending(entry).getLast().getSequence() < sequence) {
                CacheEntry.getPending(entry).addLast(pu);
                return true;
            }

            // Scans from the head for the first larger sequence. Example: pending [5, 8] and
            // inserting 6 passes 5, stops at 8, steps back and inserts, giving [5, 6, 8]. Hitting
            // an equal number returns false.
            ListIterator iter = CacheEntry.getPending(entry).listIterator();

            while(iter.hasNext()) {
                PendingUpdate current = (PendingUpdate)iter.next();
                if (current.getSequence() == sequence) {
                    return false;
                }

                // previous() moves the cursor back before the larger element, so the add below
                // places the new update ahead of it.
                if (current.getSequence() > sequence) {
                    iter.previous();
                    break;
                }
            }

            iter.add(pu);
        }

        return true;
    }

    /**
     * Bookkeeping for a numbered unsequenced update. If the number is exactly next and nothing is
     * pending, lastSequence simply advances. Otherwise a placeholder is parked, placed before the
     * first entry with a smaller sequence. The placeholder's expiry is lowered to the earliest
     * expiry among the entries walked past, so it cannot outlive a larger-numbered placeholder
     * ahead of it. Returns false on an equal sequence.
     */
    private static boolean insertInOrder(ItemUpdate update, CacheEntry entry) {
        assert update.getSequence() != null;
        int sequence = update.getSequence();
        if (CacheEntry.getPending(entry) == null) {
            CacheEntry.setPending(entry, new LinkedList<>());
        }

        // Example: lastSequence 4 and update 5 with an empty list moves lastSequence to 5 and
        // parks nothing.
        if (sequence == entry.lastSequence + 1 && CacheEntry.getPending(entry).isEmpty()) {
            ++entry.lastSequence;
            return true;
        } else {
            PendingUpdate pu = new PendingUpdate();
            // The placeholder copies the update's item name, flags, sequence and logger but passes
            // null as the first constructor argument. Only its sequence and logger are read later,
            // by drainDue.
            pu.update = new ItemUpdate(null, update.getItemName(), update.isUnsequenced(), update.getSequence(), update.isSnapshot(), update.logger);
            pu.expiresAt = System.currentTimeMillis() + timeoutMillis;
            ListIterator iter = CacheEntry.getPending(entry).listIterator();

            while(iter.hasNext()) {
                PendingUpdate current = (PendingUpdate)iter.next();
                if (current.getSequence() == sequence) {
                    return false;
                }

                // Example: placeholders [9 (expires at 100), 7 (expires at 200)] and a new 8
                // expiring at 300. The scan passes 9, which lowers the new expiry to 100, then
                // stops at 7; the result is [9, 8, 7] with 8 expiring at 100.
                if (current.getSequence() < sequence) {
                    iter.previous();
                    break;
                }

                if (current.expiresAt < pu.expiresAt) {
                    pu.expiresAt = current.expiresAt;
                }
            }

            iter.add(pu);
            return true;
        }
    }

    /**
     * Releases expired placeholders from the tail, which on this path holds the smallest sequence.
     * Each one reports the gap before it and advances lastSequence to its number. Returns true
     * once the list is empty, or false at the first tail entry not yet expired. The pending list
     * must already exist.
     */
    private boolean drainDue(CacheEntry entry) {
        long now = System.currentTimeMillis();

        while(!CacheEntry.getPending(entry).isEmpty()) {
            PendingUpdate pu = CacheEntry.getPending(entry).getLast();
            if (pu.expiresAt >= now) {
                return false;
            }

            // Example: lastSequence 3 and an expired tail of 6. reportGap sees 6 against 4, so 4
            // and 5 are reported lost, and lastSequence becomes 6.
            reportGap(entry.itemName, pu.getSequence(), entry.lastSequence + 1, pu.update.logger);
            CacheEntry.getPending(entry).removeLast();
            entry.lastSequence = pu.getSequence();
        }

        return true;
    }

    /**
     * When unexpired placeholders remain and no timer or dispatch holds the entry, an ExpiryTask
     * is armed after half the timeout, 15000 ms for 30000. Setting processing stops a second timer
     * from being armed, and it also stops handleUpdate from sending a sequenced update directly.
     */
    private void scheduleDrain(CacheEntry entry) {
        if (!this.drainDue(entry) && !entry.processing) {
            scheduler.schedule(new ExpiryTask(this, entry), timeoutMillis / 2L);
            entry.processing = true;
        }

    }

    /**
     * Arms a RetryTask for this entry after the given delay. Nothing here cancels an earlier one,
     * so several may be pending for the same entry.
     */
    private void scheduleTimeout(CacheEntry entry, long timeout) {
        scheduler.schedule(new RetryTask(this, entry), timeout);
    }

    /**
     * Logs the failure through the sink's context outside the lock, then under the lock counts the
     * failed update as consumed. It frees the entry and arms a retry after the full timeoutMillis.
     * The assertion requires an update to have been in flight.
     */
    private void handleFailure(CacheEntry entry, Throwable t) {
        this.sink.getContext().getLogger().error(decode(23453, -30513), t);
        synchronized (this) {
            assert entry.processing;

            entry.processing = false;
            // Without this increment the failed number would stay the next expected one, and a
            // resend of it would be accepted rather than rejected as a duplicate.
            ++entry.lastSequence;
            this.scheduleTimeout(entry, timeoutMillis);
        }
    }

    /**
     * Called when processing can continue. It first commits the update just finished, then returns
     * the next parked update to send, or null after releasing the entry. An unexpired gap at the
     * head stops processing until a later call. An expired gap is skipped, and the numbers skipped
     * are reported as lost outside the lock.
     */
    private PendingUpdate pollNext(CacheEntry entry) {
        int nextSequence;
        PendingUpdate pu;
        synchronized (this) {
            assert entry.processing;

            // dispatched marks that the number lastSequence+1 was sent, so finishing it moves
            // lastSequence onto that number exactly once.
            if (entry.dispatched) {
                ++entry.lastSequence;
                entry.dispatched = false;
            }

            // Both the missing-list and empty-list cases release the entry. The empty list is
            // dropped so the next insert starts with a fresh one.
            if (CacheEntry.getPending(entry) == null) {
                entry.processing = false;
                pu = null;
                return pu;
            }

            if (CacheEntry.getPending(entry).isEmpty()) {
                CacheEntry.setPending(entry, null);
                entry.processing = false;
                pu = null;
                return pu;
            }

            pu = CacheEntry.getPending(entry).getFirst();
            nextSequence = entry.lastSequence + 1;
            assert pu.getSequence() >= nextSequence;

            // The head is the smallest parked number. If it is beyond next and not yet expired,
            // the entry is freed and the update stays parked.
            if (pu.getSequence() > nextSequence) {
                if (pu.expiresAt > System.currentTimeMillis()) {
                    entry.processing = false;
                    pu = null;
                    return pu;
                }

                // Example: lastSequence 4 and an expired head of 7. nextSequence stays 5 while
                // lastSequence jumps to 6, so the update is sent as next, and the call below
                // reports 5 and 6 as lost.
                entry.lastSequence = pu.getSequence() - 1;
            }

            assert pu.getSequence() == entry.lastSequence + 1;

            CacheEntry.getPending(entry).removeFirst();
            assert entry.processing;

            entry.dispatched = true;
        }

        // Uses nextSequence captured before the jump. When the head was already next, the size is
        // 0 and nothing is reported.
        this.reportGap(entry.itemName, pu.getSequence(), nextSequence, pu.update.logger);
        return pu;
    }

    /**
     * Reports the numbers from nextSequence to oldSequence-1 as lost. The size is the difference;
     * zero or negative reports nothing. One missing number is sent to the sink as UPDATE_LOST with
     * that number. Several are sent as updatesLost(size) with the last missing number, for example
     * 4 to 6 as size 3 at 6.
     */
    private void reportGap(String item, int oldSequence, int nextSequence, Logger log) {
        int size = oldSequence - nextSequence;
        if (size > 0) {
            if (size == 1) {
                log.info(decode(23429, -3342) + this.describeItem(item, nextSequence) + decode(23451, -26299));
                this.sink.notifyLost(item, nextSequence, ErrorCodes.UPDATE_LOST);
            } else {
                log.info(decode(23434, 6683) + this.describeItem(item, nextSequence) + decode(23428, 5905) + this.describeItem(item, oldSequence - 1) + decode(23483, 14145));
                this.sink.notifyLost(item, oldSequence - 1, ErrorCodes.updatesLost(size));
            }
        }

    }

    /**
     * Sends one update through the sink on the calling thread. A lost item goes to
     * submitSequenced; any other update goes to submit with a ResultListener attached. Both get a
     * ResultCallback carrying the connection type, item, sequence and lost flag.
     */
    private StreamException subscribeInternal(ItemUpdate update, boolean itemLost, String connType) throws ProviderException, AbstractStatusBase {
        Logger log = update.logger;
        String item = update.getItemName();
        Integer seq = update.getSequence();

        StreamException subscription;
        try {
            log.debug(decode(23454, -15414) + connType + decode(23445, -22172) + this.describeItem(item, seq));
            if (itemLost) {
                assert seq != null;

                subscription = this.sink.submitSequenced(update);
            } else {
                subscription = this.sink.submit(update);
                subscription.addListener(new ResultListener(this, subscription, log));
            }

            subscription.addCallback(new ResultCallback(this, subscription, log, connType, item, seq, itemLost));
            return subscription;
        } catch (SubscriptionException failure) {
            log.warn(decode(23474, 11648) + connType + decode(23433, 7911) + this.describeItem(item, seq) + decode(23442, 1729) + failure.getMessage() + "");
            subscription = new StreamException(this.sink.getContext().getSessionId());
            subscription.setResult((String)null);
            return subscription;
        }
    }

    /**
     * Forwards the update's message content over the session client's channel, tagged with reason.
     * When reference is true, the logger is derived from update.logger through the shared
     * provider; otherwise update.logger is used directly. Debug output passes 1000 as the describe
     * limit.
     */
    public StreamException subscribe(ItemUpdate update, String reason, boolean reference) throws AbstractStatusBase {
        Logger log;
        if (reference) {
            log = clientFactory.getLogger(update.logger);
        } else {
            log = update.logger;
        }

        ProviderClient settings = this.session.getClient();
        if (log.isDebugEnabled()) {
            log.debug(decode(23448, -21150) + update.getMessage().describe(1000));
        }

        StreamException ret = new StreamException(reason);
        // The returned object is the one handed to SubscribeCallback, so the outcome of the
        // request reaches the caller through it.
        settings.request(this.session.getChannel(), reason, update.getMessage().getContent(), new SubscribeCallback(this, ret, log));
        return ret;
    }

    /**
     * Builds the item label used in log lines and always ends with the sink's session id. An empty
     * item name requires a sequence; a null sequence is allowed only for named items. The sink
     * must already be set.
     */
    private String describeItem(String item, Integer sequence) {
        String session = this.sink.getContext().getSessionId();
        if (item.length() == 0) {
            assert sequence != null;

            return sequence + decode(23441, 18708) + session;
        } else {
            return sequence != null ? item + "" + sequence + decode(23430, -31986) + session : item + decode(23424, -23801) + session;
        }
    }

    /**
     * Package-level static forwarders that expose private members to the task classes created with
     * this manager. Each one just delegates, so any locking rules belong to the target method.
     */
    static StreamException subscribeFor(SubscriptionManager mgr, ItemUpdate update, boolean flag, String connType) throws ProviderException, AbstractStatusBase {
        return mgr.subscribeInternal(update, flag, connType);
    }

    static void scheduleDrainFor(SubscriptionManager mgr, CacheEntry entry) {
        mgr.scheduleDrain(entry);
    }

    /**
     * Returns null until the first handleUpdate has captured a sink.
     */
    static RequestHandler getSink(SubscriptionManager mgr) {
        return mgr.sink;
    }

    static PendingUpdate pollFor(SubscriptionManager mgr, CacheEntry entry) {
        return mgr.pollNext(entry);
    }

    static void handleFailureFor(SubscriptionManager mgr, CacheEntry entry, Throwable t) {
        mgr.handleFailure(entry, t);
    }

    static ConnectionHost getSerialQueue(SubscriptionManager mgr) {
        return mgr.serialQueue;
    }

    static String describeItemFor(SubscriptionManager mgr, String item, Integer sequence) {
        return mgr.describeItem(item, sequence);
    }

    static Notification getSession(SubscriptionManager mgr) {
        return mgr.session;
    }

    // Splits a packed table of masked strings; each chunk after the first is preceded by its length.
    private static int unpackStrings(String packed, int firstLength, int key, String[] target, int count) {
        int position = 0;
        int length = firstLength;
        while (!packed.isEmpty()) {
            char[] chars = packed.substring(position, position + length).toCharArray();
            int index = 0;
            do {
                // Each char is masked with key XOR a seven-step cycle from chunkMask, so the same
                // key gives a different mask at positions 0 to 6. A zero-length chunk would fail
                // here, because do-while touches index 0 before testing the length.
                chars[index] = (char) (chars[index] ^ (key ^ chunkMask(index % 7)));
                index++;
            } while (index < chars.length);
            target[count++] = new String(chars).intern();
            position += length;
            if (position >= packed.length()) {
                return count;
            }
            // The length prefix of the next chunk is one char, read as its numeric value, so a
            // chunk can be at most 65535 chars long. The returned count is the next free slot in
            // target.
            length = packed.charAt(position);
            position++;
        }
        return count;
    }

    /**
     * Gives the mask for positions 0 to 5 of the seven-slot cycle; the default case covers slot 6.
     */
    private static int chunkMask(int slot) {
        switch (slot) {
            case 0: return 87;
            case 1: return 66;
            case 2: return 33;
            case 3: return 69;
            case 4: return 45;
            case 5: return 39;
            default: return 25;
        }
    }

    // Lazily decodes and caches the table entry selected by id, using key as the two rolling byte keys.
    private static String decode(int id, int key) {
        // The id is XORed with a constant and cut to 16 bits to pick a slot. It must land inside
        // the 43-slot table, or an ArrayIndexOutOfBoundsException is thrown.
        int index = (id ^ 0x5b92) & 0xffff;
        if (encodedStrings[index] == null) return "";
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            // The seed comes from the low byte of the stored first char, before any unmasking.
            // Both rolling keys subtract it modulo 256.
            int seed = seedFor(chars[0] & 0xff);
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Even positions start from the low byte of key and odd positions from the next byte,
            // for example low byte 5 with seed 9 gives 5-9+256 = 252.
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // Each key rotates right by 3 within 8 bits and absorbs the char just
                    // unmasked. Every output therefore depends on all earlier chars of the same
                    // parity, so the chars must be processed in order.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    /**
     * Substitution table for the low byte of a string's first char. Each value from 0 to 254 has
     * its own case, and 255 falls to the default.
     */
    private static int seedFor(int first) {
        switch (first) {
            case 0: return 100;
            case 1: return 14;
            case 2: return 0;
            case 3: return 36;
            case 4: return 19;
            case 5: return 206;
            case 6: return 39;
            case 7: return 212;
            case 8: return 9;
            case 9: return 111;
            case 10: return 56;
            case 11: return 231;
            case 12: return 40;
            case 13: return 4;
            case 14: return 33;
            case 15: return 13;
            case 16: return 174;
            case 17: return 162;
            case 18: return 190;
            case 19: return 93;
            case 20: return 118;
            case 21: return 70;
            case 22: return 22;
            case 23: return 51;
            case 24: return 79;
            case 25: return 227;
            case 26: return 236;
            case 27: return 225;
            case 28: return 98;
            case 29: return 157;
            case 30: return 16;
            case 31: return 8;
            case 32: return 58;
            case 33: return 172;
            case 34: return 69;
            case 35: return 196;
            case 36: return 42;
            case 37: return 239;
            case 38: return 94;
            case 39: return 17;
            case 40: return 187;
            case 41: return 138;
            case 42: return 72;
            case 43: return 87;
            case 44: return 233;
            case 45: return 215;
            case 46: return 148;
            case 47: return 76;
            case 48: return 2;
            case 49: return 223;
            case 50: return 115;
            case 51: return 67;
            case 52: return 124;
            case 53: return 170;
            case 54: return 132;
            case 55: return 12;
            case 56: return 44;
            case 57: return 208;
            case 58: return 188;
            case 59: return 73;
            case 60: return 77;
            case 61: return 211;
            case 62: return 189;
            case 63: return 83;
            case 64: return 99;
            case 65: return 37;
            case 66: return 80;
            case 67: return 45;
            case 68: return 92;
            case 69: return 244;
            case 70: return 152;
            case 71: return 243;
            case 72: return 221;
            case 73: return 195;
            case 74: return 61;
            case 75: return 35;
            case 76: return 41;
            case 77: return 145;
            case 78: return 26;
            case 79: return 54;
            case 80: return 151;
            case 81: return 182;
            case 82: return 120;
            case 83: return 158;
            case 84: return 126;
            case 85: return 75;
            case 86: return 130;
            case 87: return 133;
            case 88: return 52;
            case 89: return 194;
            case 90: return 85;
            case 91: return 177;
            case 92: return 216;
            case 93: return 169;
            case 94: return 193;
            case 95: return 60;
            case 96: return 32;
            case 97: return 198;
            case 98: return 74;
            case 99: return 25;
            case 100: return 142;
            case 101: return 103;
            case 102: return 68;
            case 103: return 146;
            case 104: return 209;
            case 105: return 102;
            case 106: return 131;
            case 107: return 116;
            case 108: return 24;
            case 109: return 112;
            case 110: return 91;
            case 111: return 207;
            case 112: return 214;
            case 113: return 252;
            case 114: return 6;
            case 115: return 20;
            case 116: return 246;
            case 117: return 11;
            case 118: return 224;
            case 119: return 254;
            case 120: return 175;
            case 121: return 43;
            case 122: return 242;
            case 123: return 250;
            case 124: return 168;
            case 125: return 30;
            case 126: return 226;
            case 127: return 50;
            case 128: return 179;
            case 129: return 220;
            case 130: return 150;
            case 131: return 213;
            case 132: return 53;
            case 133: return 160;
            case 134: return 119;
            case 135: return 255;
            case 136: return 114;
            case 137: return 155;
            case 138: return 183;
            case 139: return 78;
            case 140: return 253;
            case 141: return 18;
            case 142: return 238;
            case 143: return 104;
            case 144: return 200;
            case 145: return 228;
            case 146: return 48;
            case 147: return 31;
            case 148: return 178;
            case 149: return 167;
            case 150: return 109;
            case 151: return 123;
            case 152: return 107;
            case 153: return 21;
            case 154: return 139;
            case 155: return 163;
            case 156: return 125;
            case 157: return 159;
            case 158: return 64;
            case 159: return 249;
            case 160: return 144;
            case 161: return 27;
            case 162: return 191;
            case 163: return 110;
            case 164: return 141;
            case 165: return 62;
            case 166: return 97;
            case 167: return 129;
            case 168: return 55;
            case 169: return 241;
            case 170: return 71;
            case 171: return 89;
            case 172: return 153;
            case 173: return 201;
            case 174: return 171;
            case 175: return 15;
            case 176: return 121;
            case 177: return 81;
            case 178: return 232;
            case 179: return 218;
            case 180: return 222;
            case 181: return 127;
            case 182: return 185;
            case 183: return 7;
            case 184: return 57;
            case 185: return 136;
            case 186: return 134;
            case 187: return 184;
            case 188: return 165;
            case 189: return 84;
            case 190: return 86;
            case 191: return 140;
            case 192: return 230;
            case 193: return 143;
            case 194: return 113;
            case 195: return 149;
            case 196: return 204;
            case 197: return 181;
            case 198: return 101;
            case 199: return 251;
            case 200: return 34;
            case 201: return 46;
            case 202: return 234;
            case 203: return 203;
            case 204: return 164;
            case 205: return 82;
            case 206: return 186;
            case 207: return 235;
            case 208: return 245;
            case 209: return 180;
            case 210: return 202;
            case 211: return 96;
            case 212: return 108;
            case 213: return 38;
            case 214: return 161;
            case 215: return 88;
            case 216: return 66;
            case 217: return 135;
            case 218: return 3;
            case 219: return 128;
            case 220: return 23;
            case 221: return 173;
            case 222: return 10;
            case 223: return 5;
            case 224: return 154;
            case 225: return 197;
            case 226: return 219;
            case 227: return 90;
            case 228: return 65;
            case 229: return 210;
            case 230: return 49;
            case 231: return 122;
            case 232: return 176;
            case 233: return 28;
            case 234: return 1;
            case 235: return 248;
            case 236: return 217;
            case 237: return 247;
            case 238: return 29;
            case 239: return 166;
            case 240: return 199;
            case 241: return 95;
            case 242: return 229;
            case 243: return 47;
            case 244: return 147;
            case 245: return 106;
            case 246: return 205;
            case 247: return 240;
            case 248: return 63;
            case 249: return 192;
            case 250: return 105;
            case 251: return 137;
            case 252: return 237;
            case 253: return 117;
            case 254: return 59;
            default: return 156;
        }
    }

}
