/*
 * Wraps one SocketChannel with a lazily allocated read buffer and write buffer, all guarded by the
 * instance monitor. Incoming bytes reach the read buffer through readAvailable, writeFromBuffer
 * and writeBytes; peekReadBuffer and availableBytes expose what is still unread, and the flush
 * methods hand buffers back. writeDirect sends a caller's ByteBuffer straight to the channel. Any
 * I/O failure is recorded in readFailed or writeFailed together with lastError, and later calls on
 * that side throw a StatusException carrying that status. A buffer marked in use is never released
 * by a flush; the flush only asks it to release later.
 */
package com.soldanor.client.settings;

import com.soldanor.common.ServerException;
import com.soldanor.common.logging.ChannelLogger;
import com.soldanor.common.logging.LogManager;
import com.soldanor.common.logging.Logger;
import com.soldanor.init.LogLevel;
import com.soldanor.io.socket.result.BufferedReadResult;
import com.soldanor.io.socket.result.ReadResult;
import com.soldanor.io.socket.result.Results;
import com.soldanor.io.socket.result.TransferResult;
import com.soldanor.io.socket.result.WriteResult;
import com.soldanor.io.socket.stats.TrafficStats;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

public class SocketTransport {

    /**
     * Raw table filled by the static block; decodeString turns an entry into text on first use and
     * caches it in decodedStrings under the same slot, so both arrays hold 17 entries.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static {
        // Each of the two loops walks its string as length-prefixed chunks: the first length is
        // the initial chunkLength, and every later length is the char just after the previous
        // chunk, which ++index then skips. Each chunk is unmasked with its loop's seed and stored
        // at the next table slot.
        String[] table = new String[17];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 'I';
        int index = -1;
        while (true) {
            String chunk = data.substring(++index, index + chunkLength);
            table[count++] = unmask(chunk, 120);
            if ((index += chunkLength) >= dataLength) {
                break;
            }
            chunkLength = data.charAt(index);
        }
        data = "";
        dataLength = data.length();
        chunkLength = '\b';
        index = -1;
        while (true) {
            String chunk = data.substring(++index, index + chunkLength);
            table[count++] = unmask(chunk, 68);
            if ((index += chunkLength) >= dataLength) {
                break;
            }
            chunkLength = data.charAt(index);
        }
        encodedStrings = table;
        // Every slot starts null, and decodeString fills them lazily.
        decodedStrings = new String[17];
    }

    /**
     * Static initializers run in textual order, so these fields must stay below the static block;
     * otherwise decodeString would read arrays that are still null.
     */
    protected static final Logger logger = LogManager.getLogger(decodeString(18713, 17941));
    protected static final Logger secondaryLogger = LogManager.getLogger(decodeString(18708, 8404));
    private static final ChannelLogger socketLogger = ChannelLogger.create(decodeString(18705, 18413), decodeString(18704, -18698), decodeString(18715, -20295));
    private final SocketChannel channel;
    /**
     * Volatile so the unsynchronized checks at the start of writeFromBuffer and writeDirect see a
     * failure recorded by another thread. Nothing in this class sets them back to false.
     */
    protected volatile boolean readFailed = false;
    protected volatile boolean writeFailed = false;
    /**
     * Status of the most recent failure, recorded either by a failed read or write or by
     * closeWithError, and attached to every StatusException thrown afterwards.
     */
    protected volatile IoStatus lastError;
    /**
     * Kept in read mode between calls, so position..limit are the unread bytes. It is null until
     * first needed and again after a flush when buffers are not kept.
     */
    private ChannelBuffer readBuffer = null;
    private ChannelBuffer writeBuffer = null;
    /**
     * Set once non-textual data no longer fits in the read buffer; after that writeFromBuffer
     * stops appending, and readAvailable throws once no buffered data is left.
     */
    private volatile boolean bufferOverflowed = false;

    /**
     * writeBuffer starts null and is only created by acquireWriteBuffer.
     */
    public SocketTransport(SocketChannel channel, ChannelBuffer readBuffer) {
        this.channel = channel;
        this.readBuffer = readBuffer;
    }

    public SocketChannel getChannel() {
        return channel;
    }

    public Socket getSocket() {
        return this.channel.socket();
    }

    public boolean isReady() {
        return false;
    }

    /**
     * Reports only the two failure flags, not whether bytes are buffered; availableBytes gives the
     * buffered count.
     */
    public boolean hasPendingData() {
        return readFailed || bufferOverflowed;
    }

    public IoStatus getLastError() {
        return lastError;
    }

    /**
     * Clear followed by flip leaves position and limit both 0, an empty buffer in read mode. The
     * assert expects a write buffer that exists and is in use; with a null buffer the call throws
     * NullPointerException.
     */
    public void clearWriteBuffer() {
        synchronized (SocketTransport.this) {
            assert this.writeBuffer.isInUse();
            this.writeBuffer.data().clear();
            this.writeBuffer.data().flip();
        }
    }

    public boolean flushReadBuffer(boolean force, boolean throughBufferedStream) {
        synchronized (SocketTransport.this) {
            return tryFlushRead(force, throughBufferedStream);
        }
    }

    /**
     * Returns false when nothing was released: no buffer, a closed buffer, or a buffer in use.
     * Returns true when the buffer was released or deliberately kept.
     */
    private boolean tryFlushRead(boolean force, boolean throughBufferedStream) {
        if (this.readBuffer == null) {
            return false;
        } else if (this.readBuffer.isClosed()) {
            return false;
        }

        // A buffer in use belongs to a caller, so it is only flagged for release and left in
        // place.
        if (this.readBuffer.isInUse()) {
            this.readBuffer.requestRelease();
            socketLogger.trace(decodeString(18710, -22641));
            return false;
        }
        // Without force, a buffer that still holds unread bytes is kept as is, so data already
        // received is not lost. An empty one is reset before release. With force both steps are
        // skipped and the buffer is released even with unread bytes.
        if (!force) {
            if (this.readBuffer.data().hasRemaining()) {
                // unread data is still pending, keep the buffer
                return true;
            }
            this.readBuffer.reset();
        }

        // Dropping the reference makes the next ensureReadBuffer allocate a fresh buffer instead
        // of reusing this one.
        this.readBuffer.release();
        if (!ChannelSettings.current.keepBuffers) {
            this.readBuffer = null;
        }
        return true;
    }

    public boolean flushWriteBuffer(boolean force) {
        synchronized (SocketTransport.this) {
            return tryFlushWrite(force);
        }
    }

    /**
     * Same steps as tryFlushRead, except that a non-forced flush always resets and releases and
     * never checks for remaining bytes.
     */
    private boolean tryFlushWrite(boolean force) {
        if (this.writeBuffer == null) {
            return false;
        } else if (this.writeBuffer.isClosed()) {
            return false;
        }
        if (this.writeBuffer.isInUse()) {
            this.writeBuffer.requestRelease();
            socketLogger.trace(decodeString(18707, 7685));
            return false;
        }
        if (!force) {
            this.writeBuffer.reset();
        }

        this.writeBuffer.release();
        if (!ChannelSettings.current.keepBuffers) {
            this.writeBuffer = null;
        }
        return true;
    }

    /**
     * Does nothing unless throughBufferedStream is true; in that case it does a non-forced write
     * flush under the monitor.
     */
    public void flushWriteSynchronized(boolean throughBufferedStream) {
        synchronized (SocketTransport.this) {
            if (throughBufferedStream) {
                tryFlushWrite(false);
            }
        }
    }

    /**
     * Callers must hold the monitor; every shown caller does. The read buffer is created or grown
     * with second argument 0, while the write buffer uses 1.
     */
    protected void ensureReadBuffer(int capacity) throws IOException {
        if (this.readBuffer == null) {
            this.readBuffer = ChannelBuffer.allocate(capacity, 0);
            assert !this.readBuffer.data().hasRemaining();
        } else {
            this.readBuffer.ensureCapacity(capacity, 0);
        }
    }

    /**
     * The returned buffer is marked in use, so until that flag is cleared a flush only requests
     * release and hasPendingWrite reports true. Both branches assert that the buffer comes back
     * empty.
     */
    public ChannelBuffer acquireWriteBuffer(int minCapacity) throws IOException {
        synchronized (SocketTransport.this) {
            if (this.writeBuffer == null) {
                this.writeBuffer = ChannelBuffer.allocate(minCapacity, 1);
                assert !this.writeBuffer.data().hasRemaining();
            } else {
                this.writeBuffer.ensureCapacity(minCapacity, 1);
                assert !this.writeBuffer.data().hasRemaining();
            }
            this.writeBuffer.setInUse(true);
            return this.writeBuffer;
        }
    }

    /**
     * A pending write means exactly that a live write buffer is still marked in use.
     */
    public boolean hasPendingWrite() {
        synchronized (SocketTransport.this) {
            if (this.writeBuffer == null) {
                return false;
            }
            if (this.writeBuffer.isClosed()) {
                return false;
            }

            return this.writeBuffer.isInUse();
        }
    }

    /**
     * Both failure flags are set first, so from here on reads and writes on this transport throw
     * with the given status. The channel is only switched to blocking mode when INFO logging is
     * enabled. An IllegalStateException while switching closes the socket and returns without
     * calling channel.close(). An IOException is logged at DEBUG level and the close goes ahead.
     */
    public void closeWithError(boolean dueToProblem, IoStatus error) throws IOException, ServerException {
        this.lastError = error;
        this.readFailed = true;
        this.writeFailed = true;

        // switch back to blocking mode before closing
        if (logger.isEnabled(LogLevel.INFO)) {
            try {
                this.channel.configureBlocking(true);
            } catch (IllegalStateException e) {
                logger.log(LogLevel.INFO, decodeString(18719, 30210), this.channel.socket(), null);
                this.channel.socket().close();
                return;
            } catch (IOException ioe) {
                logger.logWithCause(LogLevel.DEBUG, decodeString(18711, -15441), ioe, this.channel.socket(), null);
            }
        }
        this.channel.close();
    }

    /**
     * A forced flush releases both buffers even if unread or pending data remains, unless a buffer
     * is in use. The boolean results are ignored.
     */
    public void flushAll() {
        flushReadBuffer(true,true);
        flushWriteBuffer(true);
    }

    /**
     * Data already buffered is returned first, without touching the socket. Otherwise the read
     * buffer is marked in use and the monitor is let go before the channel read, so other methods
     * can take the lock during a slow read. Meanwhile the in-use flag keeps flushes from releasing
     * the buffer.
     */
    public BufferedReadResult readAvailable(TrafficStats stats, int capacity) throws IOException {
        ChannelBuffer buffer;
        synchronized (SocketTransport.this) {
            // return data already available, if any
            ensureReadBuffer(capacity);
            this.readBuffer.prepare();
            buffer = peekReadBuffer(stats);

            if (buffer != null) {
                // peekReadBuffer already marked the buffer in use, and a null read result tells
                // the caller that no new socket read took place.
                return Results.buffered(buffer, null);
            } else if (this.readFailed || this.bufferOverflowed) {
                // stop reading
                throw new StatusException(decodeString(18716, -3774), this.lastError);
            }

            buffer = this.readBuffer;
            buffer.setInUse(true);
        }

        boolean opperationCompleted = false;
        ReadResult result;
        try {
            // Clearing first means the read fills from index 0 and overwrites the old content;
            // flip then exposes exactly the bytes just read. For example, a 1024-byte buffer that
            // receives 300 bytes ends with position 0 and limit 300.
            buffer.data().clear();
            result = readFromChannel(buffer, stats);
            buffer.data().flip();
            opperationCompleted = true;
        } finally {
            // reset the buffer if the read did not complete
            if (!opperationCompleted) {
                buffer.data().clear();
                buffer.data().flip();
                buffer.setInUse(false);
            }
        }

        assert opperationCompleted;
        // The buffer goes back still marked in use, and nothing here clears that flag.
        return Results.buffered(buffer, result);
    }

    /**
     * Reads into the buffer at its current position. A read of 0 bytes counts as success, while
     * end of stream (-1) becomes an IOException, so it marks the read side failed like any other
     * error. On success it always returns the same result with four false flags.
     */
    protected ReadResult readFromChannel(ChannelBuffer buffer, TrafficStats stats) throws IOException {

        IoStatus stopReadStatus = null;
        boolean readComplete = false;
        try {
            int read = this.channel.read(buffer.data());
            if (read == -1) {
                throw new IOException(decodeString(18718, 21798));
            }

            // update stats
            TrafficStats.count(stats, read);

            readComplete = true;
        } catch (IOException ioe) {
            stopReadStatus = StatusException.statusOf(ioe);
            throw ioe;
        } finally {
            // Reached with readComplete false and no status only when something other than an
            // IOException was thrown. Example: a RuntimeException from TrafficStats.count leaves
            // stopReadStatus null, so it becomes ABORTED and readFailed is set.
            if (!readComplete && stopReadStatus == null) {
                stopReadStatus = IoStatus.ABORTED.create();
            }

            if (stopReadStatus != null) {
                this.lastError = stopReadStatus;
                this.readFailed = true;
            }
        }

        assert stopReadStatus == null;
        return Results.read(false, false, false, false);
    }

    /**
     * Returns the read buffer only when it exists, is open and, after prepare, still has unread
     * bytes. In that case it is marked in use and counted as a buffered read; every other case
     * returns null without side effects.
     */
    public ChannelBuffer peekReadBuffer(TrafficStats stats) {
        synchronized (SocketTransport.this) {
            if (this.readBuffer != null) {
                if (this.readBuffer.isClosed()) {
                    return null;
                }

                this.readBuffer.prepare();
                if (this.readBuffer.data().hasRemaining()) {
                    // we have data ready, update stats
                    TrafficStats.countBuffered(stats);

                    this.readBuffer.setInUse(true);
                    return this.readBuffer;
                }
            }
            return null;
        }
    }

    /**
     * Same checks as peekReadBuffer, but it only reports the count, without marking the buffer in
     * use or updating stats; an absent, closed or empty buffer gives 0.
     */
    public int availableBytes() {
        synchronized (SocketTransport.this) {
            if (this.readBuffer != null) {
                if (this.readBuffer.isClosed()) {
                    return 0;
                }

                this.readBuffer.prepare();
                if (this.readBuffer.data().hasRemaining()) {
                    return this.readBuffer.data().remaining();
                }
            }
            return 0;
        }
    }

    /**
     * Pushes data in front of whatever is still unread. When unread bytes exist, the old buffer is
     * detached and readBuffer set to null, so ensureReadBuffer allocates a new buffer sized for
     * both. Example: 10 unread bytes plus 4 new gives capacity 14; the new buffer holds the 4 new
     * bytes and then the 10 old ones, and after flip all 14 are readable, new first.
     */
    public void writeBytes(byte[] data) throws IOException {
        synchronized (SocketTransport.this) {
            int capacity = data.length;
            ChannelBuffer pending = null;
            if (this.readBuffer != null) {
                if (!this.readBuffer.isClosed()) {
                    this.readBuffer.prepare();
                    if (this.readBuffer.data().hasRemaining()) {
                        pending = this.readBuffer;
                        pending.setInUse(true);
                        capacity += pending.data().remaining();
                        this.readBuffer = null;
                    }
                }
            }

            // the new data goes before the pending unread data
            ensureReadBuffer(capacity);
            this.readBuffer.prepare();
            // Compact switches the buffer to write mode, with unread bytes moved to the front, so
            // the puts below append after them.
            this.readBuffer.data().compact();
            this.readBuffer.data().put(data);
            if (pending != null) {
                this.readBuffer.data().put(pending.data());
                pending.setInUse(false);
                // Copying drained the detached buffer, so it is reset and released instead of
                // being kept.
                assert !pending.data().hasRemaining();
                pending.reset();
                pending.release();
            }
            this.readBuffer.data().flip();
        }
    }

    /**
     * Despite its name, this reads from the channel into the caller's buffer and then moves those
     * bytes into the read buffer. The failure check comes before taking the monitor, which is why
     * readFailed is volatile.
     */
    public TransferResult writeFromBuffer(ChannelBuffer buffer, boolean isTextual, TrafficStats stats) throws IOException {
        StatusException.marker();
        if (this.readFailed) {
            throw new StatusException(decodeString(18717, -29882), this.lastError);
        }

        synchronized (SocketTransport.this) {
            ReadResult realStats = readFromChannel(buffer, stats);

            ByteBuffer raw = buffer.data();
            // A position of 0 after the read means the caller's buffer holds no bytes, so the read
            // buffer is left untouched.
            if (raw.position() == 0) {
                return Results.transfer(false, false, realStats);
            }

            boolean readComplete = false;
            boolean forceClose = false;
            int position = raw.position();
            IoStatus stopReadStatus = null;
            // Once overflowed, newly read bytes are not appended to the read buffer.
            if (bufferOverflowed == false) {
                // Textual data always reports forceClose in its result.
                if (isTextual) {
                    forceClose = true;
                }

                try {
                    // The write position was saved just above as the byte count. Flipping turns
                    // the caller's buffer into read mode, and that count becomes the minimum
                    // capacity requested for the read buffer.
                    raw.flip();

                    // append to the read buffer, preserving its current content
                    ensureReadBuffer(position);
                    this.readBuffer.prepare();
                    this.readBuffer.setInUse(true);

                    // Moves the still-unread bytes to the front and switches to write mode, so new
                    // data lands after the existing content rather than over it.
                    this.readBuffer.data().compact();

                    // the new data
                    if (raw.remaining() <= this.readBuffer.data().remaining()) {
                        this.readBuffer.data().put(raw);
                    } else {
                        // size needed to hold all the data
                        int bufferSize = raw.remaining() + this.readBuffer.data().position();

                        // need extra storage space
                        if (isTextual) {
                            // Textual data is never dropped: the buffer grows to the full size.
                            // Non-textual data that does not fit is not appended; it is logged and
                            // overflow is flagged.
                            this.readBuffer.resize(bufferSize, 0);
                            this.readBuffer.data().put(raw);
                        } else {
                            if (socketLogger.isEnabled()) {
                                // log at most the first 50 bytes
                                int chunk = 50;
                                if (raw.remaining() <= chunk) {
                                    chunk = raw.remaining();
                                }

                                byte[] all = new byte[chunk];
                                raw.get(all);

                                // ISO-8859-1 maps every byte to exactly one char, so any binary
                                // prefix can be shown without decoding errors.
                                String bufferStart = new String(all, StandardCharsets.ISO_8859_1);
                                String msg = new StringBuilder()
                                        .append(decodeString(18709, 19952)).append(bufferStart)
                                        .append(decodeString(18712, -29420)).append(bufferSize)
                                        .append(decodeString(18706, -1042)).toString();

                                ChannelLogger.log(socketLogger, LogLevel.WARN, msg, channel.socket());
                            }

                            // stop accepting further data
                            bufferOverflowed = true;
                        }
                    }

                    // The read buffer is flipped back to read mode and freed here, keeping its
                    // state between calls unchanged.
                    buffer.compact();
                    this.readBuffer.data().flip();
                    this.readBuffer.setInUse(false);
                    readComplete = true;
                } catch(IOException ioe) {
                    stopReadStatus = StatusException.statusOf(ioe);
                    throw ioe;
                } finally {
                    // Same pattern as readFromChannel: a failure other than an IOException is
                    // recorded as ABORTED, and either kind marks the read side failed.
                    if (!readComplete && stopReadStatus == null) {
                        stopReadStatus = IoStatus.ABORTED.create();
                    }

                    if (stopReadStatus != null) {
                        this.lastError = stopReadStatus;
                        this.readFailed = true;
                    }
                }

            } else {
                // Overflow can only have been set by the non-textual branch, because textual data
                // always resizes instead.
                assert !isTextual;
            }

            return Results.transfer(false, forceClose, realStats);
        }
    }

    /**
     * Sends as much of ready as the channel accepts in one write call, which may be only part of
     * it. Stats are optional; with stats, the byte count before the write is recorded so the
     * amount sent can be worked out afterwards.
     */
    public WriteResult writeDirect(ByteBuffer ready, TrafficStats stats) throws IOException {
        StatusException.marker();
        if (this.writeFailed) {
            throw new StatusException(decodeString(18714, 5822), this.lastError);
        }

        int remaining = 0;
        if (stats != null) {
            remaining = ready.remaining();
            stats.begin(remaining);
        }

        boolean operationCompleted = false;
        IoStatus stopStatus = null;

        try {
            this.channel.write(ready);
            operationCompleted = true;
        } catch (IOException ioe) {
            stopStatus = StatusException.statusOf(ioe);
            throw ioe;
        } finally {
            // A failure other than an IOException is recorded as ABORTED, and either kind marks
            // the write side failed.
            if (!operationCompleted && stopStatus == null) {
                stopStatus = IoStatus.ABORTED.create();
            }

            if (stopStatus != null) {
                this.lastError = stopStatus;
                this.writeFailed = true;
            }
        }
        assert stopStatus == null;

        if (stats != null) {
            // Bytes sent are the difference before and after. Example: 500 remaining before and
            // 120 after counts 380. If more remains than before, an error is logged and nothing is
            // counted.
            int newRemaining = ready.remaining();
            if (newRemaining > remaining) {
                // this should not happen!
                ChannelLogger.log(socketLogger, LogLevel.ERROR, decodeString(18703, -18083), this.channel.socket());
            } else {
                TrafficStats.count(stats, remaining - newRemaining); //record data sent
            }
        }

        // Complete only when the whole buffer was written; a partial write returns false, and the
        // unsent bytes stay in ready for the caller to retry.
        boolean readyComplete = !ready.hasRemaining();
        return Results.write(readyComplete, false, false, false);
    }

    /**
     * XORs each char with seed XOR a key that cycles through seven fixed values by position, then
     * interns the result. The do-while touches chars[0] before checking the length, so an empty
     * chunk throws ArrayIndexOutOfBoundsException.
     */
    private static String unmask(String chunk, int seed) {
        char[] chars = chunk.toCharArray();
        int pos = 0;
        do {
            int key;
            switch (pos % 7) {
                case 0: key = 112; break;
                case 1: key = 9; break;
                case 2: key = 55; break;
                case 3: key = 91; break;
                case 4: key = 114; break;
                case 5: key = 5; break;
                default: key = 37; break;
            }
            chars[pos] = (char) (chars[pos] ^ (seed ^ key));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }

    /**
     * Maps id to a table slot with XOR and a 16-bit mask; the slot must fall within 0..16, or the
     * array access throws. The first decode of a slot is cached, so each slot is worked out once.
     * Without synchronization, two threads may both decode the same slot, storing equal interned
     * strings.
     */
    private static String decodeString(int id, int salt) {
        int slot = (id ^ 0x491f) & 0xffff;
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int key;
            // A base key is chosen from the low byte of the first char through a 256-entry table,
            // so an empty table entry would throw here.
            switch (chars[0] & 0xff) {
                case 0: key = 120; break;
                case 1: key = 148; break;
                case 2: key = 249; break;
                case 3: key = 33; break;
                case 4: key = 34; break;
                case 5: key = 191; break;
                case 6: key = 52; break;
                case 7: key = 24; break;
                case 8: key = 94; break;
                case 9: key = 113; break;
                case 10: key = 253; break;
                case 11: key = 6; break;
                case 12: key = 97; break;
                case 13: key = 152; break;
                case 14: key = 137; break;
                case 15: key = 184; break;
                case 16: key = 67; break;
                case 17: key = 0; break;
                case 18: key = 234; break;
                case 19: key = 134; break;
                case 20: key = 199; break;
                case 21: key = 222; break;
                case 22: key = 11; break;
                case 23: key = 25; break;
                case 24: key = 123; break;
                case 25: key = 16; break;
                case 26: key = 220; break;
                case 27: key = 192; break;
                case 28: key = 252; break;
                case 29: key = 176; break;
                case 30: key = 159; break;
                case 31: key = 212; break;
                case 32: key = 84; break;
                case 33: key = 47; break;
                case 34: key = 51; break;
                case 35: key = 26; break;
                case 36: key = 172; break;
                case 37: key = 63; break;
                case 38: key = 156; break;
                case 39: key = 49; break;
                case 40: key = 157; break;
                case 41: key = 2; break;
                case 42: key = 193; break;
                case 43: key = 132; break;
                case 44: key = 89; break;
                case 45: key = 246; break;
                case 46: key = 233; break;
                case 47: key = 74; break;
                case 48: key = 154; break;
                case 49: key = 178; break;
                case 50: key = 40; break;
                case 51: key = 206; break;
                case 52: key = 164; break;
                case 53: key = 217; break;
                case 54: key = 231; break;
                case 55: key = 224; break;
                case 56: key = 138; break;
                case 57: key = 223; break;
                case 58: key = 64; break;
                case 59: key = 35; break;
                case 60: key = 42; break;
                case 61: key = 90; break;
                case 62: key = 205; break;
                case 63: key = 22; break;
                case 64: key = 130; break;
                case 65: key = 104; break;
                case 66: key = 5; break;
                case 67: key = 13; break;
                case 68: key = 200; break;
                case 69: key = 107; break;
                case 70: key = 145; break;
                case 71: key = 122; break;
                case 72: key = 37; break;
                case 73: key = 163; break;
                case 74: key = 54; break;
                case 75: key = 150; break;
                case 76: key = 207; break;
                case 77: key = 38; break;
                case 78: key = 124; break;
                case 79: key = 102; break;
                case 80: key = 108; break;
                case 81: key = 190; break;
                case 82: key = 136; break;
                case 83: key = 236; break;
                case 84: key = 28; break;
                case 85: key = 166; break;
                case 86: key = 225; break;
                case 87: key = 181; break;
                case 88: key = 56; break;
                case 89: key = 121; break;
                case 90: key = 248; break;
                case 91: key = 235; break;
                case 92: key = 183; break;
                case 93: key = 46; break;
                case 94: key = 240; break;
                case 95: key = 83; break;
                case 96: key = 203; break;
                case 97: key = 61; break;
                case 98: key = 8; break;
                case 99: key = 66; break;
                case 100: key = 215; break;
                case 101: key = 151; break;
                case 102: key = 198; break;
                case 103: key = 214; break;
                case 104: key = 149; break;
                case 105: key = 161; break;
                case 106: key = 58; break;
                case 107: key = 165; break;
                case 108: key = 68; break;
                case 109: key = 59; break;
                case 110: key = 143; break;
                case 111: key = 119; break;
                case 112: key = 105; break;
                case 113: key = 169; break;
                case 114: key = 211; break;
                case 115: key = 238; break;
                case 116: key = 45; break;
                case 117: key = 139; break;
                case 118: key = 170; break;
                case 119: key = 91; break;
                case 120: key = 17; break;
                case 121: key = 12; break;
                case 122: key = 141; break;
                case 123: key = 88; break;
                case 124: key = 53; break;
                case 125: key = 43; break;
                case 126: key = 160; break;
                case 127: key = 202; break;
                case 128: key = 95; break;
                case 129: key = 7; break;
                case 130: key = 41; break;
                case 131: key = 133; break;
                case 132: key = 229; break;
                case 133: key = 226; break;
                case 134: key = 182; break;
                case 135: key = 241; break;
                case 136: key = 147; break;
                case 137: key = 177; break;
                case 138: key = 29; break;
                case 139: key = 21; break;
                case 140: key = 115; break;
                case 141: key = 93; break;
                case 142: key = 155; break;
                case 143: key = 98; break;
                case 144: key = 57; break;
                case 145: key = 73; break;
                case 146: key = 71; break;
                case 147: key = 204; break;
                case 148: key = 19; break;
                case 149: key = 218; break;
                case 150: key = 101; break;
                case 151: key = 110; break;
                case 152: key = 109; break;
                case 153: key = 18; break;
                case 154: key = 194; break;
                case 155: key = 174; break;
                case 156: key = 80; break;
                case 157: key = 153; break;
                case 158: key = 209; break;
                case 159: key = 112; break;
                case 160: key = 232; break;
                case 161: key = 188; break;
                case 162: key = 117; break;
                case 163: key = 10; break;
                case 164: key = 3; break;
                case 165: key = 82; break;
                case 166: key = 76; break;
                case 167: key = 44; break;
                case 168: key = 127; break;
                case 169: key = 186; break;
                case 170: key = 100; break;
                case 171: key = 180; break;
                case 172: key = 243; break;
                case 173: key = 210; break;
                case 174: key = 197; break;
                case 175: key = 196; break;
                case 176: key = 228; break;
                case 177: key = 39; break;
                case 178: key = 254; break;
                case 179: key = 129; break;
                case 180: key = 175; break;
                case 181: key = 1; break;
                case 182: key = 75; break;
                case 183: key = 116; break;
                case 184: key = 60; break;
                case 185: key = 31; break;
                case 186: key = 247; break;
                case 187: key = 111; break;
                case 188: key = 144; break;
                case 189: key = 250; break;
                case 190: key = 126; break;
                case 191: key = 92; break;
                case 192: key = 201; break;
                case 193: key = 55; break;
                case 194: key = 87; break;
                case 195: key = 15; break;
                case 196: key = 146; break;
                case 197: key = 185; break;
                case 198: key = 167; break;
                case 199: key = 219; break;
                case 200: key = 251; break;
                case 201: key = 118; break;
                case 202: key = 237; break;
                case 203: key = 99; break;
                case 204: key = 162; break;
                case 205: key = 86; break;
                case 206: key = 103; break;
                case 207: key = 23; break;
                case 208: key = 32; break;
                case 209: key = 14; break;
                case 210: key = 20; break;
                case 211: key = 213; break;
                case 212: key = 216; break;
                case 213: key = 48; break;
                case 214: key = 221; break;
                case 215: key = 77; break;
                case 216: key = 245; break;
                case 217: key = 242; break;
                case 218: key = 140; break;
                case 219: key = 171; break;
                case 220: key = 106; break;
                case 221: key = 195; break;
                case 222: key = 142; break;
                case 223: key = 244; break;
                case 224: key = 114; break;
                case 225: key = 255; break;
                case 226: key = 79; break;
                case 227: key = 81; break;
                case 228: key = 70; break;
                case 229: key = 65; break;
                case 230: key = 128; break;
                case 231: key = 62; break;
                case 232: key = 85; break;
                case 233: key = 173; break;
                case 234: key = 230; break;
                case 235: key = 50; break;
                case 236: key = 158; break;
                case 237: key = 168; break;
                case 238: key = 96; break;
                case 239: key = 69; break;
                case 240: key = 4; break;
                case 241: key = 78; break;
                case 242: key = 27; break;
                case 243: key = 131; break;
                case 244: key = 179; break;
                case 245: key = 125; break;
                case 246: key = 30; break;
                case 247: key = 227; break;
                case 248: key = 189; break;
                case 249: key = 208; break;
                case 250: key = 135; break;
                case 251: key = 187; break;
                case 252: key = 36; break;
                case 253: key = 72; break;
                case 254: key = 9; break;
                default: key = 239; break;
            }
            // Separate keys for even and odd positions, taken from the low and high bytes of salt
            // minus the base key and wrapped into 0..255. Example: a salt byte of 50 and a base
            // key of 200 give -150, then 106.
            int evenKey = (salt & 0xff) - key;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((salt & 0xffff) >>> 8) - key;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Each char is XORed with the running key for its parity. That key is then rotated
            // right by 3 within 8 bits and XORed with the decoded char, so every char depends on
            // all earlier chars of the same parity. Example: a key of 0x01 rotates to 0x20 before
            // the XOR.
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (chars[pos] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }

}
