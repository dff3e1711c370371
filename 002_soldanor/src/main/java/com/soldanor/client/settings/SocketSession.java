/*
 * Connects a non-blocking socket transport to the BaseSession interface. Incoming bytes go through
 * frameCodec.handleIncoming; outgoing frames come from frameCodec.prepareWrite and are either sent
 * inline or wrapped in write tasks for requestQueue; flush paths poll frameCodec through
 * prepareBatch. Each result carries flags that drive the same follow-up: send a keep-alive,
 * schedule one on the shared scheduler once keepAliveMillis of idle time has passed, or close
 * through closeInternal, which re-posts itself to the session's eventLoop worker. The session
 * state, request queue and transport are shared by every path, and assertions require that no read
 * or write request is in progress, unless the session is blocked, before new work is queued. Log
 * text and names are looked up by id in an encoded string table that is filled at class load and
 * decoded lazily.
 */
package com.soldanor.client.settings;

import com.soldanor.client.Services;
import com.soldanor.client.handshake.Handshake;
import com.soldanor.client.settings.channel.BatchResult;
import com.soldanor.client.settings.channel.ChannelTransport;
import com.soldanor.client.settings.channel.CloseActions;
import com.soldanor.client.settings.channel.ReadResult;
import com.soldanor.l.d.nio.Connection;
import com.soldanor.engine.EngineException;
import com.soldanor.engine.logging.Log;
import com.soldanor.engine.logging.LogContext;
import com.soldanor.engine.logging.LogContextFactory;
import com.soldanor.engine.worker.Scheduler;
import com.soldanor.engine.worker.Worker;
import com.soldanor.init.ConfigLoader;
import com.soldanor.init.LogLevel;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

public class SocketSession extends BaseSession {

    /**
     * Holds the 44 unpacked but still encoded entries, in order. decode reaches them by index.
     */
    private static final String[] encodedStrings;
    /**
     * Per-index cache of decoded results, parallel to encodedStrings. An entry stays null until
     * decode first asks for that index.
     */
    private static final String[] decodedStrings;

    static {
        String[] table = new String[44];
        // The second unpack call starts at the count returned by the first, so its entries are
        // appended after the first blob's entries in the same 44-slot table.
        int count = unpack("", (char) 29, 96, table, 0);
        unpack("", ' ', 98, table, count);
        encodedStrings = table;
        decodedStrings = new String[44];
    }

    /**
     * Besides its service role, this instance is the monitor that scheduleKeepAlive locks to
     * create each transport's keepAliveScheduled flag lazily.
     */
    public static final Logger logger = Services.get(Logger.class);
    /**
     * One LogContext is created from this factory per session, keyed by getName(), in the
     * constructor.
     */
    private static final LogContextFactory connectionManager = LogContext.factoryFor(decode(29270, -12289));
    /**
     * A single scheduler shared by all sessions. scheduleKeepAlive hands it a KeepAliveTask with
     * the remaining idle time as the delay.
     */
    private static final Scheduler scheduler = new Scheduler(decode(29275, 22647));

    static {
        String s = decode(29259, -16136);
        // Read from configuration under a decoded key, with 1000 as the default. The result is
        // added to the transport's last-activity time to get the idle deadline.
        keepAliveMillis = ConfigLoader.read(s, 1000);
    }

    /**
     * Assigned once in the static block above. Java allows a simple-name assignment to a static
     * field before its declaration, so the block runs in textual order before traceLog is built.
     */
    private static final long keepAliveMillis;

    protected static final Log traceLog = Log.get(decode(29288, 23684), decode(29272, -12121), decode(29282, 12179));

    private static final Log debugLog = Log.get(decode(29269, -705), decode(29291, -25726), decode(29255, 1918));

    private static final Log warnLog = Log.get(decode(29269, -705), decode(29254, 25626), decode(29256, -15919));
    /**
     * Computed once at class load. It gates the trace calls in the I/O paths so that concatenated
     * messages are only built when warnLog is not silent.
     */
    private static final boolean debugEnabled = !warnLog.isSilent();

    private final LogContext context;

    private final SocketTransport socketHandler;

    private final Worker eventLoop;

    private final RequestQueue requestQueue;

    private final BufferedTransport frameCodec;

    private final SessionState session;

    boolean closed = false;

    /**
     * Requires getState() to return the SessionState passed to super, because the cast below
     * depends on it. The IOException can only come from switching the channel to non-blocking
     * mode.
     */
    public SocketSession(SocketTransport socketHandler, Handshake handshake, ConnectionSettings settings, Worker eventLoop) throws IOException {
        super(new SessionState(socketHandler), handshake, settings);

        this.session = (SessionState) getState();

        this.context = connectionManager.create(getName());

        this.socketHandler = socketHandler;
        // The channel is put into non-blocking mode before RequestQueue and BufferedTransport are
        // built on top of it.
        this.socketHandler.getChannel().configureBlocking(false);

        this.eventLoop = eventLoop;
        this.requestQueue = new RequestQueue(this.socketHandler.getSocket());
        this.frameCodec = new BufferedTransport(this.socketHandler, this.session);
    }

    @Override
    public Socket getSocket() {
        return socketHandler.getSocket();
    }

    /**
     * Cancels the pending read, then the pending write, then clears the queue, then closes the
     * socket with the given status. Cancelled requests are logged only when one existed, because
     * the cancel calls return null otherwise.
     */
    @Override
    public void shutdown(boolean streaming, IoStatus hint) throws IOException, EngineException {
        Log.log(traceLog, LogLevel.TRACE, decode(29267, -30615), socketHandler.getSocket());

        try {
            Connection request;

            request = requestQueue.cancelReads(decode(29278, -18394), hint);
            if (request != null) Log.log(traceLog, LogLevel.DEBUG, decode(29248, 8979) + request, socketHandler.getSocket());

            request = requestQueue.cancelWrites(decode(29283, -19336), hint);
            if (request != null) Log.log(traceLog, LogLevel.DEBUG, decode(29260, -27650) + request, socketHandler.getSocket());

            requestQueue.clear();

            socketHandler.closeWithError(streaming, hint);
        } finally {
            socketHandler.flushAll();
            super.shutdown(streaming, hint);
        }
    }

    @Override
    public boolean isClosed() {
        // The local shadows the closed field. A warning is logged when the base session reports
        // closed but the socket is still open, and the base result is returned unchanged.
        boolean closed = super.isClosed();
        if (closed && !socketHandler.getSocket().isClosed()) Log.log(traceLog, LogLevel.WARN, decode(29276, 11422), socketHandler.getSocket());
        return closed;
    }

    private IoStatus getHandle() {
        return socketHandler.getStatus();
    }

    @Override
    public boolean flush() throws IOException {
        BatchResult result = prepareBatch(false);
        if (result == null) {
            getLogContext().log(decode(29273, -17222));
            return false;
        }

        if (result.closing) {
            IoStatus handle = getHandle();
            assert handle != null;
            throw new StatusException(decode(29264, -26825) + getConnectionInfo().id, handle);
        }

        // Unlike handleCallback, flush does not act on the keep-alive and close flags. It only
        // asserts that the session is still active when any of them is set.
        if (result.shouldSendKeepAlive() || result.shouldScheduleKeepAlive() || result.shouldClose()) {
            assert isActive();
        }

        assert !result.needsResume;
        return true;
    }

    @Override
    public boolean handleCallback(FlushCallback callback) {
        boolean streaming = callback.isStreaming();

        // The marker is captured before prepareBatch runs and is only tested for null. On a
        // closing batch the callback is always failed, but it is completed only when no marker was
        // present.
        String nextTask = StatusException.currentMarker();

        BatchResult result = prepareBatch(streaming);
        assert result != null;

        if (result.closing) {
            IoStatus handle = getHandle();
            assert handle != null;
            callback.fail(new StatusException(decode(29290, 22693) + getConnectionInfo().id, handle));
            if (nextTask == null) callback.complete();
        } else {
            callback.complete();
        }

        if (result.shouldSendKeepAlive()) {
            assert isActive();
            // FALSE tells the keep-alive helpers that this call comes from the callback path.
            // writeFrame passes TRUE and onDataReceived passes null.
            sendKeepAlive(Boolean.FALSE);
        }
        if (result.shouldScheduleKeepAlive()) {
            assert isActive();
            scheduleKeepAlive(Boolean.FALSE);
        }
        if (result.shouldClose()) {
            assert isActive();
            closeInternal(false, false, null);
        }

        // needsResume and closing are treated as exclusive, so resume is never requested for a
        // batch that is closing.
        if (result.needsResume) {
            assert !result.closing;
            callback.resume();
        }

        return false;
    }

    /**
     * Returns null without touching the codec while a read or write request is outstanding or the
     * session is blocked. Otherwise it polls the codec, clears the pending flag once the socket
     * has drained, and marks the session as batching. The inline path in writeFrame later clears
     * that flag.
     */
    private BatchResult prepareBatch(boolean streaming) {
        if (debugEnabled && isActive()) warnLog.trace(decode(29262, -17055));

        if (requestQueue.isReading() || requestQueue.isWriting()) return null;

        if (session.isBlocked()) return null;

        BatchResult result = frameCodec.poll(streaming);
        assert result != null;
        if (socketHandler.isDrained()) session.setPending(false);
        if (debugEnabled && isActive()) warnLog.trace(decode(29285, 2198) + result);

        session.setBatching(true);

        return result;
    }

    @Override
    public boolean enqueueRequest(RequestBatch nb) {
        assert !requestQueue.isReading() && !requestQueue.isWriting();
        assert !session.isBlocked();

        if (nb.isUrgent() && hasPendingWrites()) nb.defer();

        if (!requestQueue.isEnabled()) return false;

        if (debugEnabled && isActive()) warnLog.trace(decode(29253, 155));

        RequestWriteTask callback = new RequestWriteTask(this, socketHandler.getChannel(), nb, nb);

        return requestQueue.submit(callback);
    }

    @Override
    public void flushPending() {
        assert !requestQueue.isReading() && !requestQueue.isWriting();
        assert !session.isBlocked();

        if (!requestQueue.isEnabled()) return;

        requestQueue.clear();

        if (socketHandler.isDrained()) session.setPending(false);
    }

    @Override
    public boolean onDataReceived(byte[] input, int offset) {
        if (debugEnabled && isActive()) warnLog.trace(decode(29271, 7481));

        ReadResult result = frameCodec.handleIncoming(input, offset);
        if (result == null) {
            if (debugEnabled && isActive()) warnLog.trace(decode(29249, -5151));
            return false;
        }
        if (debugEnabled && isActive()) warnLog.trace(decode(29289, -27444) + result);

        session.markActivity();

        if (result.shouldSendKeepAlive()) {
            assert isActive();
            sendKeepAlive(null);
        }
        if (result.shouldClose()) {
            assert isActive();
            closeInternal(false, false, null);
        }

        return result.closing;
    }

    @Override
    public boolean onDataPairReceived(byte[] input1, int offset1, byte[] input2, int offset2) {
        assert input1 != null;
        assert input2 != null;

        // The non-short-circuit | makes sure the second buffer is decoded even when the first
        // already reports closing. For example, true from the first call and false from the second
        // still gives true, and both calls run.
        return onDataReceived(input1, offset1) | onDataReceived(input2, offset2);
    }

    @Override
    public boolean write(byte[] b, int offset, WriteCallback callback) {
        return writeFrame(null, 0, b, offset, callback);
    }

    @Override
    public boolean writeFrame(byte[] header, int headerOffset, byte[] body, int bodyOffset, WriteCallback callback) {
        String nextTask = StatusException.currentMarker();

        if (debugEnabled && isActive()) warnLog.trace(decode(29263, -14227));
        assert !requestQueue.isWriting();
        assert !requestQueue.isReading() || session.isBlocked();

        ChannelBuffer buf;
        IOException error = null;
        boolean enabled = false;

        try {
            // An IOException here is not thrown. It is kept in error, buf becomes null, and the
            // error travels to the write task, which then gets a size of 0.
            buf = frameCodec.prepareWrite(header, headerOffset, body, bodyOffset);
        } catch (IOException e) {
            buf = null;
            error = e;
        }

        if (buf != null) {
            boolean completed = false;
            try {
                assert !buf.getBuffer().hasRemaining();

                // Inline sending needs an idle queue, an unblocked session and a FlushCallback,
                // because the streaming mode and resume come from that callback type.
                boolean inline = !requestQueue.isBusy() && !session.isBlocked() && (callback instanceof FlushCallback);

                if (inline) {

                    if (debugEnabled && isActive()) {
                        warnLog.trace(decode(29265, -22824));
                    }

                    boolean streaming = ((FlushCallback) callback).isStreaming();
                    BatchResult result = frameCodec.sendMessage(buf, streaming);
                    assert !buf.getBuffer().hasRemaining();

                    if (socketHandler.isDrained()) session.setPending(false);
                    if (debugEnabled && isActive()) warnLog.trace(decode(29277, 15629) + result);

                    session.setBatching(false);
                    // enabled records whether the inline send left the session closing. It stays
                    // false on the queued path, so restorePending below runs for every buffer that
                    // was not closed inline.
                    enabled = result.closing;

                    if (result.shouldSendKeepAlive()) {
                        assert isActive();
                        // TRUE marks this as the inline write path. sendKeepAlive asserts that a
                        // busy or blocked queue is never combined with FALSE.
                        sendKeepAlive(Boolean.TRUE);
                    }
                    if (result.shouldScheduleKeepAlive()) {
                        assert isActive();
                    }
                    if (result.shouldClose()) {
                        assert isActive();
                        closeInternal(false, false, null);
                    }

                    if (result.needsResume) {
                        ((FlushCallback) callback).resume();
                    }
                }

                // Runs only while no exception has escaped. If one does, completed stays false and
                // the finally block releases the buffer instead.
                if (!enabled) frameCodec.restorePending(buf);

                completed = true;
            } finally {
                if (!completed) frameCodec.releaseBuffer(buf);
            }

            assert completed;
            assert buf.isSettled();
        }

        // The size is what remains in the buffer after the inline step, or 0 when preparation
        // failed. For example, 5000 bytes left against a limit of 4096 reports onPending(5000,
        // true) and sets overflow.
        int size = buf != null ? buf.getBuffer().remaining() : 0;
        int limit = session.getMaxBufferSize();
        boolean overflow = false;
        if (size > limit) {
            if (debugLog.isDebugEnabled()) {
                Log.log(debugLog, LogLevel.DEBUG, decode(29284, -7020) + size + decode(29258, -5090) + limit + decode(29250, 24881), session.getSocket());
            }
            callback.onPending(size, true);
            overflow = true;
        }

        // without a marker the overflow is logged as regular and not flagged
        if (!overflow || nextTask == null) {
            if (debugLog.isDebugEnabled()) {
                Log.log(debugLog, LogLevel.DEBUG, decode(29261, 12475) + size + decode(29251, -16684) + limit, session.getSocket());
            }
            overflow = false;
        }

        FrameWriteTask task = new FrameWriteTask(this, socketHandler.getChannel(), callback, enabled, buf, error, overflow, callback, size);
        return requestQueue.submit(task);
    }

    @Override
    public boolean enqueueMessage(Message mb) {
        if (debugEnabled && isActive()) warnLog.trace(decode(29287, -23337));

        assert !requestQueue.isReading();
        assert !requestQueue.isWriting() || session.isBlocked();

        MessageWriteTask callback = new MessageWriteTask(this, socketHandler.getChannel(), mb);

        return requestQueue.submit(callback);
    }

    @Override
    public void sendBytes(byte[] b) throws IOException {
        if (debugEnabled && isActive()) warnLog.trace(decode(29286, 24318));

        assert !requestQueue.isReading();
        assert !requestQueue.isWriting() || session.isBlocked();

        socketHandler.writeBytes(b);
    }

    @Override
    public boolean hasPendingWrites() {
        // True when the transport reports at least one write not yet completed. enqueueRequest
        // uses this to defer urgent batches.
        return socketHandler.pendingWriteCount() > 0;
    }

    /**
     * direct is null when no write path is named, FALSE from the callback path and TRUE from the
     * inline write path. When the queue is busy or the session is blocked, FALSE must not be
     * passed. Afterwards a trace line is written without the debugEnabled gate.
     */
    private void sendKeepAlive(Boolean direct) {
        boolean streaming = requestQueue.isBusy() || session.isBlocked();
        if (!streaming) {
            if (direct != null && !direct) {
            }
        } else {
            assert direct == null || direct;
        }

        warnLog.trace(decode(29274, -2235));
    }

    /**
     * The idle deadline is the transport's last activity plus keepAliveMillis. For example, last
     * activity at 10000, a 1000 ms limit and a current time of 10400 give timeLeft 600, so a task
     * is scheduled with that delay. At 11200, timeLeft is -200 and the else branch runs instead.
     */
    private void scheduleKeepAlive(Boolean direct) {
        String nextTask = StatusException.currentMarker();

        if (direct != null && !direct) {
        }

        assert socketHandler instanceof ChannelTransport;
        ChannelTransport s = (ChannelTransport) socketHandler;

        long idleLimit = s.getLastActivity() + keepAliveMillis;

        long timeLeft = idleLimit - System.currentTimeMillis();
        if (timeLeft > 0L) {

            // The flag is created lazily under the shared logger lock. It is checked again inside
            // the lock so that two threads racing here do not replace each other's instance.
            if (s.keepAliveScheduled == null) {
                synchronized (logger) {
                    if (s.keepAliveScheduled == null) s.keepAliveScheduled = new AtomicBoolean();
                }
            }

            // compareAndSet lets only one caller per transport schedule a task. Without a marker,
            // the flag is set back to false so that a later call can try again.
            if (s.keepAliveScheduled.compareAndSet(false, true)) {

                warnLog.trace(decode(29279, -29062));

                if (nextTask != null) {

                    s.logContext.log(decode(29268, -30117));

                    KeepAliveTask schedulableTask = new KeepAliveTask(this, s);

                    scheduler.schedule(schedulableTask, timeLeft);
                    return;
                }
                s.keepAliveScheduled.set(false);
            }

            warnLog.trace(decode(29266, 5900));

        } else {
            warnLog.trace(decode(29280, -2097));

            // Once the deadline has passed, an empty input is run through onDataReceived at offset
            // 0, so the codec's keep-alive and close handling is evaluated without new bytes.
            if (!onDataReceived(new byte[0], 0)) {
            }
        }
    }

    /**
     * When a worker is set and the current thread is not running on it, the same arguments are
     * wrapped in a CloseTask for eventLoop and the method returns at once. The rest runs only on
     * eventLoop, or directly when no worker was given.
     */
    private void closeInternal(boolean collected, boolean incoming, Runnable onClose) {
        assert socketHandler instanceof ChannelTransport;
        ChannelTransport s = (ChannelTransport) socketHandler;

        // hand the work over to the session's own worker thread
        if (eventLoop != null && Worker.current() != eventLoop) {

            CloseTask command = new CloseTask(this, collected, incoming, onClose);

            eventLoop.execute(command);

            return;
        }

        warnLog.trace(decode(29257, -29029));

        CloseActions actions;
        try {
            // If collecting the close actions fails, the failure is logged at debug level and the
            // method returns early, so onClose does not run on that path.
            actions = s.collectActions();
        } catch (IOException e) {
            Log.log(warnLog, LogLevel.DEBUG, decode(29281, 32503), socketHandler.getSocket());
            return;
        }

        if (debugEnabled) warnLog.trace(decode(29252, 31733) + actions);

        if (actions.shouldSendKeepAlive()) {
            assert isActive();
            // collected suppresses the keep-alive send and incoming suppresses scheduling. The
            // callers in this class pass false for both and null for onClose.
            if (!collected) sendKeepAlive(null);
        }
        if (actions.shouldScheduleKeepAlive()) {
            assert isActive();
            if (!incoming) scheduleKeepAlive(null);
        }

        if (onClose != null) onClose.run();
    }

    // Splits a packed blob of length-prefixed entries into the string table.
    private static int unpack(String blob, int firstLength, int salt, String[] table, int count) {
        // The first entry's length comes from firstLength. After each entry, the next char of the
        // blob holds the next entry's length. The loop stops once pos reaches the blob's end, and
        // count is returned as the next free table slot.
        int pos = 0;
        int length = firstLength;
        while (true) {
            char[] chars = blob.substring(pos, pos + length).toCharArray();
            int index = 0;
            do {
                // Each char is XORed with salt XOR blobKey(index % 7), so the key cycles through
                // seven values by position within the entry.
                chars[index] = (char) (chars[index] ^ (salt ^ blobKey(index % 7)));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            pos += length;
            if (pos >= blob.length()) {
                return count;
            }
            length = blob.charAt(pos);
            pos++;
        }
    }

    /**
     * Lookup for the seven-step cycle in unpack. Because index % 7 is always between 0 and 6, the
     * default branch covers position 6.
     */
    private static int blobKey(int position) {
        switch (position) {
            case 0: return 28;
            case 1: return 8;
            case 2: return 6;
            case 3: return 97;
            case 4: return 91;
            case 5: return 77;
            default: return 27;
        }
    }

    private static String decode(int id, int seed) {
        // Ids map to table slots by XOR with 0x7240. For example, 29270 is 0x7256, which gives
        // slot 0x16, that is 22. The ids used here run from 29248 to 29291, which gives slots 0 to
        // 43.
        int index = (id ^ 0x7240) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            // The first char's low byte selects a base key. The seed's low byte and second byte,
            // each reduced by that key modulo 256, start the even and odd streams. For example,
            // seed -12289 has low byte 255 and second byte 207 before the subtraction.
            int key = decodeKey(chars[0] & 0xff);
            int evenKey = (seed & 0xff) - key;
            if (evenKey < 0) evenKey += 256;
            int oddKey = ((seed & 0xffff) >>> 8) - key;
            if (oddKey < 0) oddKey += 256;
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ evenKey);
                    // After each char is decoded, its stream key is rotated right by three within
                    // 8 bits and XORed with the decoded char, so every position depends on all
                    // earlier positions of the same parity.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (chars[pos] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            // The decoded, interned string is cached at the same index, so later calls with that
            // id skip the loop.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    /**
     * A fixed 256-entry lookup. The caller passes a value masked to 0 through 255, and only 255
     * reaches the default branch.
     */
    private static int decodeKey(int value) {
        switch (value) {
            case 0: return 50;
            case 1: return 100;
            case 2: return 119;
            case 3: return 107;
            case 4: return 247;
            case 5: return 97;
            case 6: return 191;
            case 7: return 5;
            case 8: return 9;
            case 9: return 196;
            case 10: return 12;
            case 11: return 98;
            case 12: return 37;
            case 13: return 189;
            case 14: return 255;
            case 15: return 29;
            case 16: return 108;
            case 17: return 165;
            case 18: return 91;
            case 19: return 174;
            case 20: return 45;
            case 21: return 175;
            case 22: return 201;
            case 23: return 228;
            case 24: return 180;
            case 25: return 171;
            case 26: return 224;
            case 27: return 250;
            case 28: return 81;
            case 29: return 34;
            case 30: return 252;
            case 31: return 93;
            case 32: return 24;
            case 33: return 102;
            case 34: return 70;
            case 35: return 167;
            case 36: return 197;
            case 37: return 145;
            case 38: return 238;
            case 39: return 22;
            case 40: return 186;
            case 41: return 111;
            case 42: return 138;
            case 43: return 225;
            case 44: return 14;
            case 45: return 158;
            case 46: return 166;
            case 47: return 58;
            case 48: return 127;
            case 49: return 42;
            case 50: return 115;
            case 51: return 74;
            case 52: return 154;
            case 53: return 122;
            case 54: return 77;
            case 55: return 206;
            case 56: return 92;
            case 57: return 28;
            case 58: return 188;
            case 59: return 236;
            case 60: return 65;
            case 61: return 106;
            case 62: return 245;
            case 63: return 46;
            case 64: return 41;
            case 65: return 243;
            case 66: return 69;
            case 67: return 234;
            case 68: return 237;
            case 69: return 73;
            case 70: return 130;
            case 71: return 244;
            case 72: return 242;
            case 73: return 6;
            case 74: return 226;
            case 75: return 64;
            case 76: return 246;
            case 77: return 152;
            case 78: return 84;
            case 79: return 35;
            case 80: return 20;
            case 81: return 160;
            case 82: return 103;
            case 83: return 190;
            case 84: return 194;
            case 85: return 170;
            case 86: return 32;
            case 87: return 249;
            case 88: return 104;
            case 89: return 229;
            case 90: return 172;
            case 91: return 89;
            case 92: return 203;
            case 93: return 30;
            case 94: return 21;
            case 95: return 211;
            case 96: return 59;
            case 97: return 114;
            case 98: return 120;
            case 99: return 162;
            case 100: return 204;
            case 101: return 222;
            case 102: return 57;
            case 103: return 117;
            case 104: return 83;
            case 105: return 212;
            case 106: return 164;
            case 107: return 56;
            case 108: return 121;
            case 109: return 209;
            case 110: return 60;
            case 111: return 76;
            case 112: return 110;
            case 113: return 146;
            case 114: return 240;
            case 115: return 232;
            case 116: return 254;
            case 117: return 44;
            case 118: return 251;
            case 119: return 86;
            case 120: return 15;
            case 121: return 219;
            case 122: return 80;
            case 123: return 179;
            case 124: return 163;
            case 125: return 183;
            case 126: return 159;
            case 127: return 31;
            case 128: return 168;
            case 129: return 63;
            case 130: return 48;
            case 131: return 153;
            case 132: return 68;
            case 133: return 217;
            case 134: return 202;
            case 135: return 95;
            case 136: return 19;
            case 137: return 132;
            case 138: return 71;
            case 139: return 140;
            case 140: return 187;
            case 141: return 8;
            case 142: return 67;
            case 143: return 134;
            case 144: return 137;
            case 145: return 40;
            case 146: return 61;
            case 147: return 235;
            case 148: return 101;
            case 149: return 182;
            case 150: return 123;
            case 151: return 176;
            case 152: return 23;
            case 153: return 2;
            case 154: return 0;
            case 155: return 38;
            case 156: return 82;
            case 157: return 36;
            case 158: return 125;
            case 159: return 205;
            case 160: return 214;
            case 161: return 210;
            case 162: return 109;
            case 163: return 161;
            case 164: return 216;
            case 165: return 144;
            case 166: return 85;
            case 167: return 227;
            case 168: return 221;
            case 169: return 43;
            case 170: return 47;
            case 171: return 215;
            case 172: return 173;
            case 173: return 151;
            case 174: return 157;
            case 175: return 75;
            case 176: return 136;
            case 177: return 90;
            case 178: return 16;
            case 179: return 133;
            case 180: return 39;
            case 181: return 78;
            case 182: return 135;
            case 183: return 150;
            case 184: return 128;
            case 185: return 25;
            case 186: return 1;
            case 187: return 142;
            case 188: return 55;
            case 189: return 88;
            case 190: return 143;
            case 191: return 94;
            case 192: return 155;
            case 193: return 156;
            case 194: return 52;
            case 195: return 112;
            case 196: return 220;
            case 197: return 248;
            case 198: return 26;
            case 199: return 223;
            case 200: return 241;
            case 201: return 54;
            case 202: return 129;
            case 203: return 198;
            case 204: return 51;
            case 205: return 207;
            case 206: return 230;
            case 207: return 116;
            case 208: return 141;
            case 209: return 181;
            case 210: return 124;
            case 211: return 213;
            case 212: return 208;
            case 213: return 200;
            case 214: return 49;
            case 215: return 66;
            case 216: return 148;
            case 217: return 231;
            case 218: return 33;
            case 219: return 218;
            case 220: return 239;
            case 221: return 113;
            case 222: return 11;
            case 223: return 139;
            case 224: return 169;
            case 225: return 53;
            case 226: return 87;
            case 227: return 253;
            case 228: return 17;
            case 229: return 185;
            case 230: return 149;
            case 231: return 96;
            case 232: return 192;
            case 233: return 72;
            case 234: return 99;
            case 235: return 27;
            case 236: return 10;
            case 237: return 7;
            case 238: return 4;
            case 239: return 79;
            case 240: return 147;
            case 241: return 13;
            case 242: return 126;
            case 243: return 118;
            case 244: return 199;
            case 245: return 193;
            case 246: return 233;
            case 247: return 131;
            case 248: return 178;
            case 249: return 18;
            case 250: return 195;
            case 251: return 184;
            case 252: return 3;
            case 253: return 62;
            case 254: return 105;
            default: return 177;
        }
    }
}
