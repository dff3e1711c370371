/*
 * Wraps one java.nio Selector in an event loop. select blocks for ready keys and keeps per-period
 * timing counters. At most once per check period it also walks every registered key and cancels
 * the invalid or idle connections. Connections given to addConnection wait in a pending queue; at
 * each check the ones whose keys are still alive move into a fresh queue that replaces it, and the
 * rest are registered or closed through registerPending, then reported to the SelectListener.
 * rebuildSelector moves each Connection key onto a newly opened selector and closes the old one,
 * while logger names, messages and the configuration key are fetched through decode, which unpacks
 * a static encoded table once per slot.
 */
package com.soldanor.l.d.nio;

import com.soldanor.init.ComponentLog;
import com.soldanor.init.ConfigLoader;
import com.soldanor.init.LogLevel;
import com.soldanor.init.Logger;
import com.soldanor.client.settings.IoStatus;
import com.soldanor.client.settings.StatusException;
import com.soldanor.util.collections.ConnectionQueue;
import com.soldanor.util.log.EventLog;
import com.soldanor.util.scheduling.CycleListener;
import com.soldanor.util.scheduling.TaskTimer;

import java.io.IOException;
import java.net.Socket;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * An event loop based on a non-blocking I/O selector, which also checks
 * the registered connections for timeouts and collects the closed ones.
 */
public class SelectorLoop {

    /** The loop name, used as prefix for the key logs */
    private final String name;

    /** The wrapped NIO selector */
    private Selector selector;

    /** When to do the next round of timeout checks */
    private long nextCheck = 0;

    /** When the last select returned */
    private long lastSelect = 0;

    /** Connections pending in the current check period */
    private ConnectionQueue pending =  new ConnectionQueue();

    /** Whether the selector should do timeouts */
    private final boolean timeoutsEnabled;

    /** Whether the loop has to collect the closed connections */
    private final boolean collectClosed;

    /** Statistics about the empty selects */
    public final SelectorStats stats;

    /** The time period between one check cycle and the next */
    private static final int periodMillis;

    /** The global log to report events */
    private static final EventLog log;

    /** The global logger */
    private static final Logger logger;

    /** The trace logger related to this module */
    private static final ComponentLog traceLog;

    /** The debug logger related to this module */
    private static final ComponentLog debugLog;

    /** The info logger related to this module */
    private static final ComponentLog infoLog;

    /** The timer to handle socket timeouts */
    private static final TaskTimer timer;

    /** The encoded string pool */
    private static final String[] encoded;

    /** The decoded strings, filled on first use */
    private static final String[] decoded;

    static {
        // Decode the string pool, stored as length-prefixed chunks in two parts
        String[] pool = new String[58];
        // count is the next free pool slot. Every chunk but the first is preceded by its length
        // character; the first chunk's length comes from the initial chunkLength.
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = ' ';
        // Starting at -1 means the increment at the top of each pass lands on the first data
        // character, and on later passes steps over the length character.
        int position = -1;
        // seed is combined with a mask that depends on the character position; the second part
        // switches seed to 93.
        int seed = 86;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // The XOR key for each character is seed ^ mask, with the mask cycling with period 7
            // by position; e.g. index 8 gives 8 % 7 = 1, mask 34, and with seed 86 a key of 86 ^
            // 34 = 116.
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 49;
                        break;
                    case 1:
                        mask = 34;
                        break;
                    case 2:
                        mask = 56;
                        break;
                    case 3:
                        mask = 107;
                        break;
                    case 4:
                        mask = 63;
                        break;
                    case 5:
                        mask = 89;
                        break;
                    default:
                        mask = 42;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            // Interned so that equal texts share one instance; the pool holds 58 entries, so count
            // must stay below 58.
            pool[count++] = new String(chars).intern();
            // Moves to the next length character; if one remains, its value becomes the next chunk
            // length and decoding continues in the same part.
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // After the second part is used up the loop ends; otherwise position, length and seed
            // are reset for the second part, whose first chunk length is 9.
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\t';
            position = -1;
            seed = 93;
            lastPart = true;
        }
        // decoded is a cache of the same size, so every decode index below must map to a slot
        // under 58.
        encoded = pool;
        decoded = new String[58];
        // These static fields are assigned only after encoded and decoded exist, because every
        // logger name and config key comes through decode.
        logger = Logger.getLogger(decode(10630, 6571));
        // getInt is handed 10000 as its second argument; the resulting period spaces the key
        // sweeps in select and is added to nextCheck after each one.
        periodMillis = ConfigLoader.getInt(decode(10658, -6559), 10000);
        log = EventLog.create(decode(10636, -11352), decode(10670, -21849), decode(10641, -26049));
        // All three component logs share their first argument, and trace and info also share the
        // third.
        traceLog = ComponentLog.create(decode(10656, 14935), decode(10663, 12844), decode(10639, 17115));
        debugLog = ComponentLog.create(decode(10656, 14935), decode(10651, -640), decode(10650, 13389));
        infoLog = ComponentLog.create(decode(10656, 14935), decode(10624, -254), decode(10639, 17115));
        // Static, so a single timer serves the check tasks of every loop instance.
        timer = new TaskTimer(decode(10640, -32043));
    }

    /**
     * Creates a <code>SelectorLoop</code> on a new selector and schedules
     * its periodic check task.
     *
     * @param name The loop name
     * @param stats The object to gather statistics, or <code>null</code>
     * @param timeoutsEnabled Whether the loop should do periodic timeout cleanup
     * @param collectClosed Whether the loop should collect the connections that have to be closed
     * @throws IOException if the selector creation fails
     */
    public SelectorLoop(String name, SelectorStats stats, boolean timeoutsEnabled, boolean collectClosed) throws IOException {
        this.name = name;
        // If Selector.open throws, the IOException leaves the constructor and no loop is created.
        this.selector = Selector.open();
        this.stats = stats;
        this.timeoutsEnabled = timeoutsEnabled;
        this.collectClosed = collectClosed;
        // The first sweep is due one full period after construction, so select does no key checks
        // before then.
        this.nextCheck = System.currentTimeMillis() + periodMillis;
        // Each instance adds its own CheckTask to the shared timer, run first after 2500 ms and
        // then every 2500 ms.
        timer.schedule(new CheckTask(this), 2500L, 2500L);
    }

    /**
     * Gets the wrapped selector.
     *
     * @return The selector
     */
    public Selector getSelector() {
        // Returns the current field, which rebuildSelector replaces, so a caller holding an
        // earlier result keeps the old, closed selector.
        return selector;
    }

    /**
     * Runs an iteration of the select-dispatch-cleanup cycle.
     *
     * @param counters The counters to collect measurements, or <code>null</code>
     * @param listener The listener notified of the closed connections, or <code>null</code>
     * @param cycle The cycle listener notified before every select
     * @throws IOException if the selector has been closed
     * @return How many keys are selected
     */
    public int select(SelectCounters counters, SelectListener listener, CycleListener cycle) throws IOException {
        int threadmode = ControlFlags.mainFlag();
        // start marks entry into select; start - lastSelect is the time spent outside select since
        // the previous call returned.
        long start = System.currentTimeMillis();
        // Counting is off for the whole call when the info log is quiet, whatever counters the
        // caller passed.
        SelectCounters counters_ = infoLog.isQuiet() ? null : counters;
        // lastSelect is 0 only before the first call finishes, so that call only opens a counter
        // period and skips cycle; from the second call on, cycle is used without a null check.
        if (lastSelect == 0) {
            if (counters_ != null) {
                counters_.startPeriod(start);
            }
        } else {
            cycle.onCycle(start - lastSelect, start, this);
            if (counters_ != null) {
                // Example: the previous select returned at 1_000 and this call starts at 1_030, so
                // 30 ms is added and maxBusyTime becomes at least 30.
                counters_.busyTime += start - lastSelect;
                counters_.maxBusyTime = Math.max(counters_.maxBusyTime, start - lastSelect);
            }
        }
        // Key counts are taken around the blocking select to detect keys deregistered or
        // registered while it waited.
        int before = selector.keys().size();
        int selected = selector.select();
        int after = selector.keys().size();
        if (listener != null) {
            // verbose is true here, so only invalid or zero-interest keys are logged, and only
            // when a listener is supplied.
            logKeys(true, name, debugLog);
        }
        /*
         * A shrunk key set with nothing selected counts as an empty select.
         */
        if (after < before) {
            if (selected == 0 && stats != null) {
                stats.emptySelect = true;
            }
        } else if (after > before) {
            log.notice(decode(10680, 28530));
        }
        // Thread.interrupted also clears the flag, so an interrupt-driven wakeup is reported once
        // and does not make the next select return at once.
        if (Thread.interrupted()) {
            log.notice(decode(10683, 23411));
            if (selected == 0 && stats != null) {
                stats.emptySelect = true;
            }
        }
        // lastSelect is taken after select returns; it is the base of the next busy time and the
        // "now" used by the idle checks below.
        lastSelect = System.currentTimeMillis();
        if (counters_ != null) {
            counters_.selectCount++;
            counters_.keyCount += selector.keys().size();
            // Time spent inside select is lastSelect - start.
            if (lastSelect - start > counters_.maxSelectTime) {
                counters_.maxSelectTime = lastSelect - start;
            }
            if (selected == 0) {
                counters_.emptySelects++;
            }
            // A report is written once a period exceeds 1000 ms, and a new period starts; with
            // periodStart 5_000, lastSelect 6_001 reports and 6_000 does not.
            if (lastSelect - counters_.periodStart > 1000) {
                counters_.report(infoLog, lastSelect, true);
                counters_.startPeriod(lastSelect);
            }
        }
        // && binds tighter than ||, so the sweep is skipped when both features are off or when
        // nextCheck has not been reached.
        if (!timeoutsEnabled && !collectClosed || lastSelect < nextCheck) {
            return selected;
        }

        // Cancelling a key does not remove it from the key set until the next selection operation,
        // so cancelling inside this loop keeps the iterator usable.
        Iterator<?> it = selector.keys().iterator();
        int size = 0;
        int registeredClosures = 0;
        boolean invalidKey = false;
        // Although named closed, this queue gets the connections found still alive in this sweep,
        // and it becomes the pending queue at the end.
        ConnectionQueue closed = null;
        if (collectClosed) {
            closed = new ConnectionQueue();
        }

        /*
         * Check every registered key for validity and timeouts
         */
        traceLog.log(decode(10643, 13082));
        // size counts every key visited; the increment also runs after continue, so alive keys are
        // counted too.
        for (; it.hasNext(); size++) {
            SelectionKey key = (SelectionKey) it.next();
            Object obj = key.attachment();
            if (obj instanceof Connection) {
                try {
                    Connection connection = (Connection) obj;
                    // An invalid key is not checked for idleness; its connection only gets an
                    // error set, then goes through the drop, notify and cancel steps below.
                    if (!key.isValid()) {
                        EventLog.log(log, LogLevel.WARN, decode(10673, -1306) + keyKind(key) + decode(10685, 21302) + connection, connection.getSocket());
                        connection.setError(new StatusException(keyKind(key) + decode(10634, -3086)));
                    } else if (!timeoutsEnabled
                            || connection.getTimeout() <= 0
                            || lastSelect - connection.getLastActivity() <= connection.getTimeout()) {
                        // still alive: the key stays registered
                        if (collectClosed) {
                            // Idle example: lastSelect 50_000, lastActivity 38_000 and timeout
                            // 10_000 give 12_000 > 10_000, so the connection is timed out; a
                            // timeout of 0 or less exempts it. Alive ones move from pending into
                            // closed, and continue skips the cancel.
                            closeInto(connection, closed);
                        }
                        continue;
                    } else {
                        // The kind is taken before key.cancel so that keyKind can still read the
                        // interest ops.
                        KeyKind kind = keyKind(key);
                        IoEvent event = IoEvent.of(kind);
                        if (log.isEnabled()) {
                            // A timeout whose event code equals IoStatus.NOTICE's code logs at
                            // INFO, any other at DEBUG; both are skipped when the event log is
                            // disabled.
                            if (event.getCode() == IoStatus.NOTICE.getCode()) {
                                EventLog.log(log, LogLevel.INFO, decode(10627, 12723) + kind + decode(10637, -26638) + connection, connection.getSocket());
                            } else {
                                EventLog.log(log, LogLevel.DEBUG, decode(10631, 13005) + kind + decode(10685, 21302) + connection, connection.getSocket());
                            }
                        }
                        // The connection receives the timeout event before it is closed.
                        connection.process(event);
                        connection.close(null, false);
                    }
                    if (collectClosed) {
                        // Takes the connection out of pending; if it is not there, dropConnection
                        // only logs it.
                        dropConnection(connection);
                    }
                    if (listener != null) {
                        listener.onClosed(connection.getId());
                    }
                } catch (Throwable err) {
                    // Any Throwable from one connection, Errors included, is logged and the sweep
                    // goes on; the key is still cancelled and counted below.
                    logger.error(decode(10672, -12520) + keyKind(key) + decode(10686, -13551), err);
                }
                key.cancel();
                registeredClosures++;
            } else {
                // A key without a Connection attachment is cancelled outright, and invalidKey
                // forces the flush below even when registeredClosures is 0.
                KeyKind kind = keyKind(key);
                key.cancel();
                invalidKey = true;
                EventLog.log(log, LogLevel.WARN, decode(10682, -11470) + kind + decode(10642, -10029), (Socket) null);
            }
        }

        if (listener != null) {
            infoLog.info(decode(10629, 18903) + size + decode(10666, -10556) + registeredClosures + decode(10665, 31573));
        }
        /*
         * Deregister the cancelled keys from the selector.
         */
        if (registeredClosures > 0 || invalidKey) {
            // Clearing the selected keys and calling selectNow deregisters the cancelled keys now
            // instead of at the next blocking select; selected is overwritten, so a sweep with
            // cancellations returns the selectNow count.
            selector.selectedKeys().clear();
            selected = selector.selectNow();
            if (stats != null) {
                // closedCount includes every cancelled Connection key: invalid ones, timed-out
                // ones and those whose handling threw.
                stats.closedCount += registeredClosures;
                if (selected == 0) {
                    stats.emptySelect = true;
                }
            }
        }

        /*
         * Handle the connections left in the pending queue.
         */
        if (collectClosed) {
            traceLog.log(decode(10671, 23645));
            // size is reused here to count the entries drained from pending.
            size = 0;
            // Anything still in pending was not matched to an alive key in the sweep, or was added
            // after the last swap.
            for (; !pending.isEmpty(); size++) {
                Connection client = (Connection) pending.poll();
                try {
                    Socket sock = client.getSocket();
                    // When registerPending returns false the client is closed with an error,
                    // logged at WARN if its socket has a remote address and at DEBUG otherwise,
                    // including a null socket.
                    if (!client.registerPending()) {
                        if (sock != null && sock.getInetAddress() != null) {
                            EventLog.log(log, LogLevel.WARN, decode(10655, -675), sock);
                        } else {
                            EventLog.log(log, LogLevel.DEBUG, decode(10648, 16709), sock);
                        }
                        client.setError(new StatusException(decode(10635, 15914)));
                        client.close(null, false);
                    } else if (client.isReregistration()) {
                        EventLog.log(log, LogLevel.INFO, decode(10644, 26022), sock);
                    } else {
                        EventLog.log(log, LogLevel.INFO, decode(10687, -9690), sock);
                    }
                    // The listener is told about every drained entry, whether it was registered or
                    // closed.
                    if (listener != null) {
                        listener.onClosed(client.getId());
                    }
                } catch (Throwable err) {
                    // A failure on one entry is logged, and draining continues with the next.
                    logger.error(decode(10664, -8016), err);
                }
            }

            // closedCount grows by every drained entry, whatever its outcome.
            if (stats != null && size > 0) {
                stats.closedCount += size;
            }
            // After the swap, the next period's pending queue holds the connections that were
            // alive in this sweep, plus any added later by addConnection.
            pending = closed;
        }

        // nextCheck advances from its old value, not from now: with a period of 10_000, nextCheck
        // 10_000 and select returning at 35_000, the following selects also sweep until nextCheck
        // passes 35_000.
        nextCheck += periodMillis;
        if (counters_ != null) {
            counters_.finishCheck();
        }
        return selected;
    }

    /**
     * Gets the kind of operation a key is interested in.
     *
     * @param key The selection key
     * @return The logical kind of operation that the key is interested in
     */
    private static KeyKind keyKind(SelectionKey key) {
        // interestOps throws CancelledKeyException on a cancelled key, and that case maps to
        // cancelled.
        try {
            int ops = key.interestOps();
            // Read wins over write: ops 5 (OP_READ 1 | OP_WRITE 4) gives read.
            if ((ops & SelectionKey.OP_READ) != 0) {
                return KeyKind.read;
            } else if ((ops & SelectionKey.OP_WRITE) != 0) {
                return KeyKind.write;
            } else if (ops != 0) {
                // Any other non-zero set, such as OP_CONNECT or OP_ACCEPT alone, is reported as
                // accept.
                return KeyKind.accept;
            } else {
                return KeyKind.unknown;
            }
        } catch (CancelledKeyException err) {
            return KeyKind.cancelled;
        }
    }

    /**
     * Creates a new selector and transfers all the keys in it one by one.
     *
     * @param listener The listener notified of the closed connections, or <code>null</code>
     */
    public void rebuildSelector(SelectListener listener) {
        int threadmode = ControlFlags.mainFlag();
        log.notice(decode(10684, -12643));

        Selector selector2 = null;
        try {
            // The new selector is opened first; selectNow on the old one then deregisters the keys
            // already cancelled, so they are not carried over.
            selector2 = Selector.open();
            selector.selectNow();
        } catch (IOException err) {
            // On failure the old selector stays in use with its selected keys cleared, and nothing
            // is moved.
            selector.selectedKeys().clear();
            log.error(decode(10647, -19395), err);
            return;
        } catch (RuntimeException | Error err) {
            selector.selectedKeys().clear();
            log.error(decode(10646, 9307), err);
            return;
        }
        // Copied because the cancel and selectNow below deregister keys and so change the old
        // selector's key set during this loop.
        Set<SelectionKey> keys = new HashSet<>(selector.keys());
        log.notice(decode(10645, -18333) + keys.size() + decode(10638, -3814));
        for (SelectionKey key : keys) {
            Connection conn = null;
            Object obj = key.attachment();
            int ops;
            if (obj instanceof Connection) {
                conn = (Connection) obj;
                EventLog.log(log, LogLevel.INFO, decode(10662, 26066), conn.getSocket());
            } else {
                // A key without a Connection is logged here; below it is still cancelled and
                // deregistered, but it is not moved.
                log.warn(decode(10669, -3490) + (obj == null ? null : obj.getClass().getName()));
            }
            try {
                // Interest ops must be read before cancel, because a cancelled key throws on
                // interestOps; selectNow then deregisters the channel from the old selector.
                ops = key.interestOps();
                key.cancel();
                selector.selectNow();
            } catch (IOException err) {
                log.error(decode(10626, 10812), err);
                // A failure here skips the key: it is not moved, and its connection is neither
                // closed nor reported.
                continue;
            } catch (RuntimeException | Error err) {
                log.error(decode(10659, 29848), err);
                continue;
            }
            if (conn != null) {
                conn.releaseKey(key);
                boolean ok = false;
                try {
                    // register's boolean result decides success; ClosedChannelException or a
                    // runtime failure leaves ok false.
                    ok = conn.register(selector2, ops);
                } catch (ClosedChannelException err) {
                    log.notice(decode(10681, 19763));
                } catch (RuntimeException | Error err) {
                    log.error(decode(10660, -29888), err);
                }
                // A connection that could not be moved gets an error, is closed, is dropped from
                // pending when collecting, is reported, and is counted in closedCount.
                if (!ok) {
                    try {
                        conn.setError(new StatusException(decode(10657, -19487)));
                        conn.close(null, false);
                        if (collectClosed) {
                            dropConnection(conn);
                        }
                        if (listener != null) {
                            listener.onClosed(conn.getId());
                        }
                    } catch (RuntimeException | Error err) {
                        // A failure during this cleanup is logged, and closedCount is still
                        // incremented after it.
                        logger.error(decode(10628, -1615), err);
                    }
                    if (stats != null) {
                        ++stats.closedCount;
                    }
                }
            }
        }
        try {
            // The old selector is closed even if some keys failed to move; a failure to close is
            // only logged.
            selector.close();
        } catch (Throwable err) {
            log.logFailure(decode(10668, 8754), err);
        }
        // The swap comes last, so until every key has been handled the field still refers to the
        // old selector.
        selector = selector2;
    }

    /**
     * Logs the current key set on a given logger.
     *
     * @param verbose Whether to skip the per-key summary messages
     * @param prefix The message prefix
     * @param log The log to write the messages to
     */
    public void logKeys(boolean verbose, String prefix, ComponentLog log) {
        int threadmode = ControlFlags.altFlag();
        // Returns at once when the log is disabled, so the call from select costs little then.
        if (!log.isEnabled()) {
            return;
        }
        try {
            Set<SelectionKey> keys = selector.keys();
            // When verbose is false, the key count and one line per port are written as well as
            // the invalid and zero-interest reports.
            if (!verbose) {
                log.log(prefix + decode(10661, 8221) + keys.size());
            }
            for (SelectionKey key : keys) {
                // Every channel is cast to SocketChannel; a key on any other channel type raises
                // ClassCastException, which the handler below catches, ending the listing.
                int port = ((SocketChannel) key.channel()).socket().getPort();
                if (!verbose) {
                    log.log(prefix + decode(10632, -17146) + port);
                }
                // Validity is checked before interestOps, which would throw on a cancelled key.
                if (!key.isValid()) {
                    log.log(prefix + decode(10654, -5308) + port);
                } else if (key.interestOps() == 0) {
                    log.log(prefix + decode(10625, -1282) + port);
                }
            }
        } catch (RuntimeException | Error err) {
            log.error(prefix + decode(10667, -18298), err);
        }
    }

    /**
     * Adds a connection to the pending queue.
     *
     * @param conn The new connection
     */
    public void addConnection(Connection conn) {
        // A false result from add is only logged; the connection gets no other handling.
        boolean added = pending.add(conn);
        if (!added) {
            EventLog.log(log, LogLevel.WARN, decode(10633, -149), conn.getSocket());
        }
    }

    /**
     * Removes a connection from the pending queue.
     *
     * @param conn The connection to drop
     * @return Whether the connection was removed from the pending connections
     */
    public boolean dropConnection(Connection conn)  {
        int threadmode = ControlFlags.mainFlag();
        // Returns true as soon as the connection is removed; otherwise it logs a warning whose
        // text depends on whether the connection holds a key, and returns false.
        boolean found = pending.remove(conn);
        if (found) {
            return found;
        }
        if (conn.hasKey()) {
            EventLog.log(log, LogLevel.WARN, decode(10649, 6564), conn.getSocket());
        } else {
            EventLog.log(log, LogLevel.WARN, decode(10653, 7709), conn.getSocket());
        }
        return found;
    }

    /**
     * Drops a connection from the pending queue and adds it to another queue.
     *
     * @param conn The connection to move
     * @param queue The queue to add the connection to
     */
    private void closeInto(Connection conn, ConnectionQueue queue) {
        // The drop result is ignored, so a connection missing from pending is still added to queue
        // once dropConnection has logged it.
        dropConnection(conn);
        boolean added = queue.add(conn);
        if (!added) {
            EventLog.log(log, LogLevel.WARN, decode(10652, 19833), conn.getSocket());
        }
    }

    /**
     * Gets the trace logger.
     *
     * @return A logger to trace on
     */
    static ComponentLog getTraceLog() {
        return traceLog;
    }

    /**
     * Gets the wrapped selector
     *
     * @param loop The selector loop
     * @return The selector
     */
    static Selector selectorOf(SelectorLoop loop) {
        // Reads the field directly, so after rebuildSelector it returns the new selector.
        return loop.selector;
    }

    /**
     * Gets the logger.
     *
     * @return A logger to log on
     */
    static Logger getLogger() {
        return logger;
    }

    /**
     * Decodes a pooled string, caching the result.
     *
     * @param index The encoded pool slot
     * @param key The decoding key
     * @return The decoded string
     */
    private static String decode(int index, int key) {
        // The slot comes from index by XOR; e.g. 10630 is 0x2986, and 0x2986 ^ 0x2989 = 15. The &
        // 0xffff keeps the slot non-negative.
        int slot = (index ^ 0x2989) & 0xffff;
        // Each slot is decoded on first use and cached, and later calls return the cached string.
        if (decoded[slot] == null) {
            char[] chars = encoded[slot].toCharArray();
            int base;
            // The first encoded character, masked to 8 bits, selects base from a fixed table of
            // 256 entries.
            switch (chars[0] & 0xff) {
                case 0: base = 19; break;
                case 1: base = 102; break;
                case 2: base = 139; break;
                case 3: base = 199; break;
                case 4: base = 232; break;
                case 5: base = 69; break;
                case 6: base = 36; break;
                case 7: base = 144; break;
                case 8: base = 156; break;
                case 9: base = 82; break;
                case 10: base = 194; break;
                case 11: base = 169; break;
                case 12: base = 210; break;
                case 13: base = 249; break;
                case 14: base = 77; break;
                case 15: base = 234; break;
                case 16: base = 206; break;
                case 17: base = 238; break;
                case 18: base = 118; break;
                case 19: base = 103; break;
                case 20: base = 214; break;
                case 21: base = 233; break;
                case 22: base = 10; break;
                case 23: base = 252; break;
                case 24: base = 117; break;
                case 25: base = 146; break;
                case 26: base = 129; break;
                case 27: base = 45; break;
                case 28: base = 145; break;
                case 29: base = 83; break;
                case 30: base = 211; break;
                case 31: base = 34; break;
                case 32: base = 253; break;
                case 33: base = 35; break;
                case 34: base = 125; break;
                case 35: base = 235; break;
                case 36: base = 96; break;
                case 37: base = 208; break;
                case 38: base = 47; break;
                case 39: base = 191; break;
                case 40: base = 114; break;
                case 41: base = 244; break;
                case 42: base = 241; break;
                case 43: base = 15; break;
                case 44: base = 3; break;
                case 45: base = 58; break;
                case 46: base = 127; break;
                case 47: base = 140; break;
                case 48: base = 63; break;
                case 49: base = 225; break;
                case 50: base = 221; break;
                case 51: base = 240; break;
                case 52: base = 179; break;
                case 53: base = 222; break;
                case 54: base = 189; break;
                case 55: base = 22; break;
                case 56: base = 205; break;
                case 57: base = 207; break;
                case 58: base = 133; break;
                case 59: base = 220; break;
                case 60: base = 188; break;
                case 61: base = 147; break;
                case 62: base = 108; break;
                case 63: base = 176; break;
                case 64: base = 111; break;
                case 65: base = 33; break;
                case 66: base = 86; break;
                case 67: base = 55; break;
                case 68: base = 246; break;
                case 69: base = 124; break;
                case 70: base = 224; break;
                case 71: base = 37; break;
                case 72: base = 107; break;
                case 73: base = 219; break;
                case 74: base = 135; break;
                case 75: base = 248; break;
                case 76: base = 94; break;
                case 77: base = 195; break;
                case 78: base = 2; break;
                case 79: base = 190; break;
                case 80: base = 143; break;
                case 81: base = 251; break;
                case 82: base = 196; break;
                case 83: base = 26; break;
                case 84: base = 70; break;
                case 85: base = 109; break;
                case 86: base = 56; break;
                case 87: base = 166; break;
                case 88: base = 204; break;
                case 89: base = 9; break;
                case 90: base = 97; break;
                case 91: base = 243; break;
                case 92: base = 130; break;
                case 93: base = 173; break;
                case 94: base = 198; break;
                case 95: base = 48; break;
                case 96: base = 84; break;
                case 97: base = 62; break;
                case 98: base = 27; break;
                case 99: base = 116; break;
                case 100: base = 66; break;
                case 101: base = 242; break;
                case 102: base = 131; break;
                case 103: base = 245; break;
                case 104: base = 60; break;
                case 105: base = 4; break;
                case 106: base = 38; break;
                case 107: base = 105; break;
                case 108: base = 6; break;
                case 109: base = 100; break;
                case 110: base = 158; break;
                case 111: base = 200; break;
                case 112: base = 75; break;
                case 113: base = 161; break;
                case 114: base = 132; break;
                case 115: base = 168; break;
                case 116: base = 121; break;
                case 117: base = 122; break;
                case 118: base = 255; break;
                case 119: base = 148; break;
                case 120: base = 141; break;
                case 121: base = 91; break;
                case 122: base = 20; break;
                case 123: base = 54; break;
                case 124: base = 11; break;
                case 125: base = 106; break;
                case 126: base = 50; break;
                case 127: base = 151; break;
                case 128: base = 209; break;
                case 129: base = 160; break;
                case 130: base = 226; break;
                case 131: base = 250; break;
                case 132: base = 72; break;
                case 133: base = 79; break;
                case 134: base = 24; break;
                case 135: base = 18; break;
                case 136: base = 254; break;
                case 137: base = 25; break;
                case 138: base = 167; break;
                case 139: base = 5; break;
                case 140: base = 14; break;
                case 141: base = 49; break;
                case 142: base = 237; break;
                case 143: base = 218; break;
                case 144: base = 73; break;
                case 145: base = 52; break;
                case 146: base = 85; break;
                case 147: base = 212; break;
                case 148: base = 230; break;
                case 149: base = 182; break;
                case 150: base = 159; break;
                case 151: base = 150; break;
                case 152: base = 80; break;
                case 153: base = 0; break;
                case 154: base = 163; break;
                case 155: base = 53; break;
                case 156: base = 172; break;
                case 157: base = 142; break;
                case 158: base = 92; break;
                case 159: base = 236; break;
                case 160: base = 23; break;
                case 161: base = 181; break;
                case 162: base = 177; break;
                case 163: base = 119; break;
                case 164: base = 59; break;
                case 165: base = 113; break;
                case 166: base = 137; break;
                case 167: base = 31; break;
                case 168: base = 153; break;
                case 169: base = 39; break;
                case 170: base = 93; break;
                case 171: base = 134; break;
                case 172: base = 184; break;
                case 173: base = 57; break;
                case 174: base = 120; break;
                case 175: base = 67; break;
                case 176: base = 136; break;
                case 177: base = 155; break;
                case 178: base = 217; break;
                case 179: base = 64; break;
                case 180: base = 112; break;
                case 181: base = 228; break;
                case 182: base = 28; break;
                case 183: base = 202; break;
                case 184: base = 40; break;
                case 185: base = 171; break;
                case 186: base = 76; break;
                case 187: base = 152; break;
                case 188: base = 42; break;
                case 189: base = 8; break;
                case 190: base = 1; break;
                case 191: base = 81; break;
                case 192: base = 227; break;
                case 193: base = 61; break;
                case 194: base = 43; break;
                case 195: base = 197; break;
                case 196: base = 98; break;
                case 197: base = 95; break;
                case 198: base = 101; break;
                case 199: base = 185; break;
                case 200: base = 157; break;
                case 201: base = 30; break;
                case 202: base = 170; break;
                case 203: base = 110; break;
                case 204: base = 17; break;
                case 205: base = 154; break;
                case 206: base = 165; break;
                case 207: base = 203; break;
                case 208: base = 51; break;
                case 209: base = 164; break;
                case 210: base = 32; break;
                case 211: base = 78; break;
                case 212: base = 68; break;
                case 213: base = 126; break;
                case 214: base = 187; break;
                case 215: base = 128; break;
                case 216: base = 29; break;
                case 217: base = 138; break;
                case 218: base = 183; break;
                case 219: base = 13; break;
                case 220: base = 7; break;
                case 221: base = 229; break;
                case 222: base = 174; break;
                case 223: base = 213; break;
                case 224: base = 87; break;
                case 225: base = 74; break;
                case 226: base = 239; break;
                case 227: base = 41; break;
                case 228: base = 12; break;
                case 229: base = 216; break;
                case 230: base = 89; break;
                case 231: base = 180; break;
                case 232: base = 162; break;
                case 233: base = 175; break;
                case 234: base = 178; break;
                case 235: base = 115; break;
                case 236: base = 192; break;
                case 237: base = 21; break;
                case 238: base = 201; break;
                case 239: base = 104; break;
                case 240: base = 149; break;
                case 241: base = 16; break;
                case 242: base = 44; break;
                case 243: base = 215; break;
                case 244: base = 99; break;
                case 245: base = 223; break;
                case 246: base = 123; break;
                case 247: base = 65; break;
                case 248: base = 46; break;
                case 249: base = 231; break;
                case 250: base = 186; break;
                case 251: base = 88; break;
                case 252: base = 71; break;
                case 253: base = 247; break;
                case 254: base = 90; break;
                default: base = 193; break;
            }
            // Each starting key is one byte of key minus base, wrapped into 0-255; e.g. key -6559
            // is 0xE661 after & 0xffff, with low byte 97 and high byte 230, so with base 100 they
            // start at 97 - 100 + 256 = 253 and 130.
            int evenKey = (key & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate running keys; after each character its key is
            // rotated right by 3 within 8 bits (1 becomes 32) and XORed with the character just
            // produced, so each output depends on the earlier ones at the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interned and stored, so later calls for this slot return the same instance.
            decoded[slot] = new String(chars).intern();
        }
        return decoded[slot];
    }
}
