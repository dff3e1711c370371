/*
 * Wraps one SocketChannel and moves bytes between it, an input buffer, an output buffer and a
 * TransferListener. Channel reads go through readFrom, whether from writeRequest, read or
 * sendBuffer. When a read or a buffer store fails, the connection is marked closing; a failed
 * write marks it write-closed; either way a CloseReason is recorded. Buffer state (in use,
 * released, present) is checked and changed under the instance monitor, and the flush methods
 * either release a buffer or, if a consumer still holds it, detach it. A separate lent buffer
 * backs read and decode, which count bytes read and keep the bytes of an incomplete frame. Log and
 * event texts come from a string table built in the static initializer and looked up by decode.
 */
package com.soldanor.listener;

import com.soldanor.common.ServerException;
import com.soldanor.common.logging.EventLogger;
import com.soldanor.common.logging.LogManager;
import com.soldanor.common.logging.Logger2;
import com.soldanor.init.LogLevel;
import com.soldanor.net.listener.result.BufferResult;
import com.soldanor.net.listener.result.DecodeResult;
import com.soldanor.net.listener.result.ReadResult;
import com.soldanor.net.listener.result.RequestResult;
import com.soldanor.net.listener.result.Results;
import com.soldanor.net.listener.result.WriteResult;
import com.soldanor.selector.TransferListener;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.DatatypeConverter;

/**
 * Buffer fields change under the instance monitor, while the volatile flags are also read without
 * it (isDone, the closing check in sendBuffer).
 */
public class SocketConnection {

    /**
     * Used by close: INFO when blocking mode cannot be set, DEBUG when setting it fails with an
     * IOException.
     */
    protected static final Logger2 logger;

    /**
     * Only consulted by isTracing.
     */
    protected static final Logger2 traceLogger;

    /**
     * Records detach events in the flush methods and logs overflow samples and write anomalies;
     * sendBuffer builds its sample only while it is active.
     */
    private static final EventLogger eventLogger;


    private final SocketChannel channel; // not null

    /**
     * Set by close, by a failed readFrom and by a failed store in sendBuffer; once true,
     * writeRequest, acquireBuffer and sendBuffer throw ConnectionException.
     */
    protected volatile boolean closing = false;

    /**
     * Kept apart from closing so that a failed read does not stop writes; only close and a failed
     * writeBuffer set it, and writeBuffer alone checks it.
     */
    protected volatile boolean writeClosed = false;

    /**
     * Every place that sets closing or writeClosed outside close assigns this first, so a reader
     * that sees the flag also sees a reason.
     */
    protected volatile CloseReason closeReason; // not null when closing == true

    /**
     * Created lazily by prepareInput, and dropped again by doFlushInput unless buffers are
     * retained; sendBytes briefly sets it to null to force a fresh buffer.
     */
    private ChannelBuffer inputBuffer = null;

    /**
     * Created by getOutputBuffer with obtain(min, 1), where input uses a second argument of 0.
     */
    private ChannelBuffer outputBuffer = null;

    /**
     * Set by sendBuffer when incoming bytes are not stored; it makes isDone true and blocks
     * further reads, but sets no close reason.
     */
    private volatile boolean overflowed= false;

    /**
     * Filled once by the static initializer; decode indexes it by slot, and a null entry makes
     * decode return an empty string.
     */
    private static final String[] encoded;

    /**
     * Per-slot cache of decode results, the same size as encoded.
     */
    private static final String[] decoded;

    static {
        // unmask the encoded string table, stored as two length-prefixed chunks
        String[] parts = new String[18];
        // Counts stored parts; the table has room for 18.
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Each part is preceded by a char giving its length; partLength holds the length of the
        // next part to cut.
        char partLength = '-';
        int index = -1;
        int key = 126;
        boolean secondChunk = false;
        // Walks the first chunk part by part and then, once, the second chunk, each with its own
        // starting length and key.
        while (dataLength > 0) {
            // Skips the length char in front of the part.
            index++;
            parts[count++] = unmask(data.substring(index, index + partLength), key);
            index += partLength;
            // If more data follows, the char after this part gives the next part's length.
            if (index < dataLength) {
                partLength = data.charAt(index);
                continue;
            }
            // The second time the end of a chunk is reached, parsing stops.
            if (secondChunk) {
                break;
            }
            // Switches to the second chunk: new data, initial length, key and starting index.
            secondChunk = true;
            data = "";
            dataLength = data.length();
            partLength = '"';
            index = -1;
            key = 36;
        }
        encoded = parts;
        decoded = new String[18];

        // These must follow the assignment of encoded, because decode reads that array; calling
        // decode any earlier would dereference a null table.
        logger = LogManager.getLogger(decode(-11872, -5327));
        traceLogger = LogManager.getLogger(decode(-11858, -20091));
        eventLogger = EventLogger.create(decode(-11857, 10746), decode(-11870, -5904), decode(-11861, 10353));
    }

    /**
     * With a null inputBuffer, the first prepareInput obtains one.
     */
    public SocketConnection(SocketChannel channel, ChannelBuffer inputBuffer /*maybe null*/) {
        this.channel = channel;
        this.inputBuffer = inputBuffer;
    }

    public SocketChannel getChannel() { // non null
        return this.channel;
    }

    public Socket getSocket() {
        return this.channel.socket();
    }

    public boolean isPending() {
        return false;
    }

    /**
     * Can be true from overflow alone, in which case getCloseReason may still return null.
     */
    public boolean isDone() {
        return this.closing  || this.overflowed;
    }

    public CloseReason getCloseReason() { // null if done is false
        return this.closeReason;
    }

    /**
     * clear then flip leaves position 0 and limit 0, so a reader sees an empty buffer while the
     * in-use flag stays set.
     */
    public void resetOutput() {
        synchronized(this) {
            assert this.outputBuffer.isInUse();
            this.outputBuffer.getBuffer().clear();
            this.outputBuffer.getBuffer().flip(); // setup for reading by consumer
        }
    }

    public boolean flushInput(boolean outputPending, boolean logWarn) {
        synchronized(this) {
            return doFlushInput(outputPending, logWarn);
        }
    }

    /**
     * Returns false when there is no buffer, when it is already released, or when a consumer holds
     * it (it is then detached and an event recorded); otherwise returns true, releasing the buffer
     * unless unread input is kept.
     */
    private boolean doFlushInput(boolean outputPending, boolean logWarn) { // synchronized
        if (this.inputBuffer == null) {
            return false;
        }

        if (this.inputBuffer.isReleased()) {
            return false;
        }

        // A buffer in use is not released under its holder; detaching leaves it with whoever has
        // it.
        if (this.inputBuffer.isInUse()) {
            this.inputBuffer.detach();
            eventLogger.record(decode(-11852, 18428));
            return false;
        }

        // Unread input survives only when no output is pending: the method then returns true
        // without releasing the buffer. With output pending, no reset happens and the buffer is
        // released even if bytes remain.
        if (!outputPending) {
            if (this.inputBuffer.getBuffer().hasRemaining()) {
                return true; // hasPending
            }
            this.inputBuffer.reset();
        }

        this.inputBuffer.release();

        // When buffers are retained, the released object stays here, and the isReleased checks in
        // claimInput, bufferedInputSize and sendBytes make it count as absent.
        if (!Globals.CONFIG.retainBuffers) {
            this.inputBuffer = null; // let gc garbage it
        }

        return true;
    }

    public boolean flushOutput(boolean noInput) {
        synchronized(this) {
            return doFlushOutput(noInput);
        }
    }

    /**
     * Same outcomes as doFlushInput, but with no unread-data case; the buffer is reset only when
     * noInput is false.
     */
    private boolean doFlushOutput(boolean noInput) { // synchronized
        if (this.outputBuffer == null) {
            return false;
        }

        if (this.outputBuffer.isReleased()) {
            return false;
        }

        if (this.outputBuffer.isInUse()) {
            this.outputBuffer.detach();
            eventLogger.record(decode(-11851, 30062));
            return false;
        }

        if (!noInput) {
            this.outputBuffer.reset();
        }

        this.outputBuffer.release();

        if (!Globals.CONFIG.retainBuffers) {
            this.outputBuffer = null; // let gc garbage it
        }

        return true;
    }

    /**
     * Flushes only when noInput is true, and then passes false so the buffer is reset before it is
     * released.
     */
    public void flushOutputIf(boolean noInput) {
        synchronized(this) {
            if (noInput) {
                doFlushOutput(false);
            }
        }
    }


    /**
     * Callers hold the monitor: writeRequest, sendBytes and sendBuffer call it inside synchronized
     * blocks. A fresh buffer starts empty for reading, and an existing one keeps its contents
     * while capacity is ensured.
     */
    protected void prepareInput(int min) throws IOException {
        if (this.inputBuffer == null) {
            this.inputBuffer = ChannelBuffer.obtain(min, 0);
            assert !this.inputBuffer.getBuffer().hasRemaining();
        }
        else {
            this.inputBuffer.ensureCapacity(min, 0);
        }
    }

    /**
     * Each call marks the buffer in use, so isOutputPending reports true and doFlushOutput
     * detaches rather than releases it until that flag is cleared elsewhere.
     */
    public ChannelBuffer getOutputBuffer(int min) throws IOException {
        synchronized(this) {
            if (this.outputBuffer == null) {
                this.outputBuffer = ChannelBuffer.obtain(min, 1);
                assert !this.outputBuffer.getBuffer().hasRemaining();
            }
            else {
                this.outputBuffer.ensureCapacity(min, 1);
                assert !this.outputBuffer.getBuffer().hasRemaining();
            }

            this.outputBuffer.setInUse(true);

            return this.outputBuffer;
        }
    }

    /**
     * True only for a present, unreleased buffer that is in use.
     */
    public boolean isOutputPending() {
        synchronized(this) {
            if (this.outputBuffer != null) {
                if (this.outputBuffer.isReleased()) {
                    return false;
                }
                if (this.outputBuffer.isInUse()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The flags and reason are set before any channel call, so other threads already refuse work
     * on this connection even if closing the channel then throws.
     */
    public void close(boolean orderly, CloseReason reason) throws IOException, ServerException {
        this.closeReason = reason;

        this.closing = true;
        this.writeClosed = true;

        // Blocking mode is set only when INFO logging is enabled.
        if (logger.isEnabled(LogLevel.INFO)) {
           try {
               // configureBlocking(true) throws IllegalBlockingModeException, an
               // IllegalStateException, while the channel is registered with a selector; that
               // branch closes the socket directly and returns without closing the channel.
               this.channel.configureBlocking(true);
           }
           catch (IllegalStateException cannotHappen) {
               logger.logMessage(LogLevel.INFO, decode(-11862, 11069), this.channel.socket(), null);
               this.channel.socket().close();
               return;
           }
           catch (IOException areRareHardOnesStillHope) {
               // An IOException here is only logged, and the method still closes the channel
               // below.
               logger.logThrowable(LogLevel.DEBUG, decode(-11868, -31898), areRareHardOnesStillHope, this.channel.socket(), null);
           }
        }

        this.channel.close();
    }

    /**
     * With outputPending true, input is released without a reset even if unread bytes remain;
     * output is released without a reset because noInput is true.
     */
    public void flushAll() {
        flushInput(true, true);
        flushOutput(true);
    }

    /**
     * Returns buffered unread input first, with a null read result; otherwise marks the input
     * buffer in use and reads into it outside the monitor, so a blocking read does not hold the
     * lock.
     */
    public RequestResult writeRequest(TransferListener listener, int minInput) throws IOException {
        ChannelBuffer buffer;
        boolean started = false;

        synchronized(this) {
            // Makes sure an input buffer of at least minInput bytes exists before it is inspected.
            prepareInput(minInput);

            this.inputBuffer.validate();

            // A buffer with unread bytes is handed out before any closed check, so data already
            // buffered can still be consumed after closing.
            ChannelBuffer pending = claimInput(listener);
            if (pending != null) {
                return Results.request(pending, null);
            }

            if (this.closing || this.overflowed) {
                throw new ConnectionException(decode(-11863, 18508), this.closeReason);
            }

            this.inputBuffer.setInUse(true);

            buffer = this.inputBuffer;
        }

        ReadResult ok = null;

        try {
            // Safe to discard content: claimInput returned null, so no unread bytes were left.
            buffer.getBuffer().clear(); // up to the limit

            ok = readFrom(buffer, listener);

            // Bytes just read become readable from position 0; an empty read leaves remaining() at
            // 0.
            buffer.getBuffer().flip(); // setup for reading by consumer (to verify readability just use remaining() > 0)

            started = true;
        }
        finally {
            // On an exception the buffer is left empty and no longer in use, so a later flush
            // releases it instead of detaching it.
            if (!started) {
                buffer.getBuffer().clear();
                buffer.getBuffer().flip();
                buffer.setInUse(false);
            }
        }

        assert started;

        return Results.request(buffer, ok);
    }

    /**
     * A read of -1 (end of stream) is turned into an IOException so it takes the same failure
     * path. Any failure, including a RuntimeException or Error, records a reason and sets closing
     * before propagating. A zero-byte read on a non-blocking channel still reaches the listener
     * with 0.
     */
    protected ReadResult readFrom(ChannelBuffer buffer, TransferListener listener) throws IOException {
        boolean done = false;
        CloseReason cr = null;

        try {
            int nread = this.channel.read(buffer.getBuffer());

            if (nread == -1) {
                throw new IOException(decode(-11865, 18568));
            }

            TransferListener.onTransferred(listener, nread);

            done = true;
        }
        catch (IOException ioe) {
            cr = ConnectionException.reasonFor(ioe);
            throw ioe;
        }
        finally {
            if (!done) {
                if (cr == null) {
                    cr = CloseReason.UNEXPECTED.create(); // in case of Error or RuntimeException
                }
                this.closeReason = cr;
                this.closing = true;
            }
        }

        assert cr == null;

        // Every flag of the returned result is false; the count read is reported only to the
        // listener.
        return Results.read(false, false, false, false);
    }

    /**
     * Like claimInput, marks the returned buffer in use.
     */
    public ChannelBuffer findPendingBuffer(TransferListener listener) {
        return claimInput(listener);
    }

    // The frame reading of a FrameExchanger over this connection. Here a frame is whatever the
    // bytes at hand are; a connection with a framed protocol overrides decode().

    private ChannelBuffer acquired; // the buffer lent for a read or a decoding, until released
    /**
     * Running total over all read calls, counting only newly read bytes.
     */
    private int bytesRead;
    /**
     * True when the last read left undecoded bytes at the start of the buffer.
     */
    private boolean partialFrame;

    public boolean isTracing() {
        // Reflects only the trace logger's level.
        return traceLogger.isTraceEnabled();
    }

    public String getDescription() {
        // getRemoteSocketAddress returns null on an unconnected socket, which String.valueOf turns
        // into the text null.
        return String.valueOf(this.channel.socket().getRemoteSocketAddress());
    }

    /** Lends a buffer of at least min bytes, empty for reading, to read or decode bytes in. */
    public ChannelBuffer acquireBuffer(int min) throws IOException {
        // Each call obtains a new buffer and replaces any earlier reference; the input buffer is
        // not involved.
        synchronized(this) {
            if (this.closing || this.overflowed) {
                throw new ConnectionException("connection closed", this.closeReason);
            }
            this.acquired = ChannelBuffer.obtain(min, 0);
            return this.acquired;
        }
    }

    /** The connection no longer holds the buffer it lent. */
    public void releaseBuffer() {
        synchronized(this) {
            // Only drops the reference; the buffer itself is not released here.
            this.acquired = null;
        }
    }

    /** True while a buffer that the connection lent is still in use. */
    public boolean isBlocked() {
        synchronized(this) {
            // Depends on the lent buffer's own acquired state, so this is true only while a buffer
            // is held and still acquired.
            return this.acquired != null && this.acquired.isAcquired();
        }
    }

    public int getBytesRead() {
        return this.bytesRead;
    }

    public boolean hasPartialFrame() {
        return this.partialFrame;
    }

    /**
     * Reads into the buffer (being filled) and decodes the frames read; the bytes of an incomplete
     * frame stay at the start of the buffer, its position after them.
     */
    public ReadResult read(ChannelBuffer buffer, boolean checkTruncation, TransferListener listener) throws IOException {
        // The caller keeps the buffer in fill mode between calls; leftover bytes of an incomplete
        // frame from the previous call sit before its position.
        ByteBuffer bb = buffer.getBuffer();
        // No space left is taken to mean a buffer as allocated, empty for reading; clear resets it
        // to position 0, limit capacity. After a compact that kept 3 bytes, position is 3 and
        // space remains, so the new bytes are appended after them.
        if (!bb.hasRemaining()) {
            bb.clear(); // as allocated, empty for reading: ready it for filling
        }
        // Measuring from the position before the read counts only new bytes: position 3 before and
        // 10 after adds 7.
        int before = bb.position();
        readFrom(buffer, listener);
        this.bytesRead += bb.position() - before;
        // Switches to draining, so decode sees the leftover plus the new bytes.
        bb.flip();
        DecodeResult frames = decode(bb, listener);
        // Moves whatever decode left unread to the start, with the position just after it, ready
        // for the next fill.
        bb.compact();
        // With the decode in this class consuming everything, the position is 0 here and no
        // partial frame is kept.
        this.partialFrame = bb.position() > 0;
        // With checkTruncation set, a partial frame produces a truncation result instead of the
        // decoded frames.
        if (this.partialFrame && checkTruncation) {
            return Results.read(false, true, false, false);
        }
        return Results.readResult(false, frames.complete, frames.getPayload());
    }

    /** Decodes the frames in the bytes (being read); all of them here, as one frame. */
    public DecodeResult decode(ByteBuffer bytes, TransferListener listener) throws IOException {
        // Copies every remaining byte, leaving the buffer's position at its limit, so the compact
        // in read keeps nothing.
        byte[] payload = new byte[bytes.remaining()];
        bytes.get(payload);
        return Results.decodeResult(true, 0, payload, false);
    }

    /** Waits up to the timeout for the input of a request, then reads it as writeRequest does. */
    public RequestResult request(TransferListener listener, int timeoutMillis) throws IOException {
        // Waits only when nothing is buffered and the channel is non-blocking; register requires
        // non-blocking mode. Closing the temporary selector cancels its key. A timeout of 0 waits
        // without limit, and a negative one makes select throw IllegalArgumentException.
        if (!hasBufferedInput() && !this.channel.isBlocking()) {
            try (java.nio.channels.Selector selector = java.nio.channels.Selector.open()) {
                this.channel.register(selector, java.nio.channels.SelectionKey.OP_READ);
                selector.select(timeoutMillis);
            }
        }
        // After a timeout the read may find no bytes, and the result then holds an empty buffer.
        return writeRequest(listener, 0);
    }

    /**
     * Reentrant: callers already inside the monitor can call it. It hands out the input buffer
     * only when it is unreleased and still holds unread bytes, marking it in use and telling the
     * listener.
     */
    private ChannelBuffer claimInput(TransferListener listener) {
        synchronized(this) {
            if (this.inputBuffer!= null) {
                if (this.inputBuffer.isReleased()) {
                    return null;
                }
                this.inputBuffer.validate();
                if (this.inputBuffer.getBuffer().hasRemaining()) {
                    TransferListener.onBufferedInput(listener);
                    this.inputBuffer.setInUse(true);
                    return this.inputBuffer;
                }
            }
            return null;
        }
    }

    public boolean hasBufferedInput() {
        synchronized(this) {
            return bufferedInputSize() > 0;
        }
    }

    /**
     * Returns 0 for a missing, released or drained buffer; otherwise the unread byte count.
     */
    public int bufferedInputSize() {
        synchronized(this) {
            if (this.inputBuffer== null) {
                return 0;
            }
            if (this.inputBuffer.isReleased()) {
                return 0;
            }
            this.inputBuffer.validate();
            if (!this.inputBuffer.getBuffer().hasRemaining()) {
                return 0;
            }
            return this.inputBuffer.getBuffer().remaining();
        }
    }

    /**
     * Puts the given bytes ahead of any unread input. Example: with 5 unread bytes and 3 given,
     * the old buffer is taken out and a new one of at least 8 bytes is obtained, filled with the 3
     * bytes and then the 5, and flipped, so 8 bytes are readable with the given ones first.
     */
    public void sendBytes(byte[] ascii) throws IOException {
        synchronized(this) {
            ChannelBuffer orig = null;
            int additional = ascii.length;

            if (this.inputBuffer != null && !this.inputBuffer.isReleased()) {
                this.inputBuffer.validate();
                if (this.inputBuffer.getBuffer().hasRemaining()) {
                    orig = this.inputBuffer;
                    orig.setInUse(true);
                    additional += orig.getBuffer().remaining();
                    // Clearing the field makes prepareInput obtain a fresh buffer instead of
                    // writing into the one being copied from.
                    this.inputBuffer =  null;
                }
            }

            prepareInput(additional);
            this.inputBuffer.validate();
            // Moves any leftover to the start and switches to filling, so the bytes are appended.
            this.inputBuffer.getBuffer().compact();
            this.inputBuffer.getBuffer().put(ascii);

            if (orig != null) {
                this.inputBuffer.getBuffer().put(orig.getBuffer());
                orig.setInUse(false);
                assert !orig.getBuffer().hasRemaining();
                // The old buffer is fully drained by now, so it is reset and released.
                orig.reset();
                orig.release();
            }

            // Leaves the combined bytes readable from position 0.
            this.inputBuffer.getBuffer().flip();
        }
    }

    public BufferResult sendBuffer(ChannelBuffer src, boolean needsRequest, TransferListener listener) throws IOException {
        // Whether settings are present decides whether the store step may stop early and whether
        // the result is returned inside the store branch.
        boolean keep = Settings.current() != null;

        // Checked without the monitor, relying on the volatile flag.
        if (this.closing) {
            throw new ConnectionException(decode(-11869, -5134), this.closeReason);
        }

        synchronized(this) {
            // Reads from the channel into src, which is in fill mode and may already hold bytes
            // from an earlier call.
            ReadResult ok = readFrom(src, listener);

            ByteBuffer srcBuffer = src.getBuffer();

            // Position 0 means nothing was read and nothing was left over, so there is nothing to
            // store.
            if (srcBuffer.position() == 0) {
                return Results.buffer(false, false, ok);
            }

            boolean doKeep = false;
            // Counts everything held in src, including bytes kept from the previous call.
            int avail = srcBuffer.position();

            if (!this.overflowed) {
                boolean success = false;

                CloseReason cr = null;

                // Only a caller that needs a request lets the input buffer grow to take all the
                // data.
                if (needsRequest) {
                    doKeep = true;
                }

                try {
                    srcBuffer.flip();

                    prepareInput(avail);
                    this.inputBuffer.validate();
                    this.inputBuffer.setInUse(true);
                    // Puts the input buffer into fill mode after its unread bytes, so new data is
                    // appended to them.
                    this.inputBuffer.getBuffer().compact();

                    // data that does not fit is either taken by growing the buffer or flagged as overflow
                    store: {
                        // The store block is left early only when keep is true; with keep false,
                        // control always reaches the overflow marking below.
                        if (srcBuffer.remaining() <= this.inputBuffer.getBuffer().remaining()) {
                            this.inputBuffer.getBuffer().put(srcBuffer);
                            if (keep) {
                                break store;
                            }
                        }
                        // The size the buffer needs to hold everything: for example, 40 bytes
                        // already in it and 100 still in src need 140.
                        int needed = srcBuffer.remaining() + this.inputBuffer.getBuffer().position();
                        if (doKeep) {
                            this.inputBuffer.grow(needed, 0);
                            this.inputBuffer.getBuffer().put(srcBuffer);
                            if (keep) {
                                break store;
                            }
                        }
                        if (eventLogger.isActive()) {
                            // Samples at most 50 bytes: with 120 remaining, 50 are taken. get
                            // consumes them, so the compact below keeps only the rest.
                            int sampleSize = srcBuffer.remaining() > 50 ? 50 : srcBuffer.remaining();
                            byte[] sample = new byte[sampleSize];
                            srcBuffer.get(sample);
                            // ISO-8859-1 maps each byte to one char, so the text sample has
                            // exactly as many chars as bytes, next to its hex form.
                            String sampleTx = new String(sample, StandardCharsets.ISO_8859_1);
                            String sampleX = DatatypeConverter.printHexBinary(sample);
                            EventLogger.log(eventLogger, LogLevel.WARN, decode(-11864, -25515) + sampleTx + decode(-11859, 17964) + sampleX + decode(-11860, -1858) + needed + decode(-11867, 26301), this.channel.socket());
                        }
                        this.overflowed = true;
                    }

                    // Unstored bytes stay at the start of src for the next call, with src back in
                    // fill mode.
                    srcBuffer.compact();
                    // Makes the stored input readable and frees it for claimInput.
                    this.inputBuffer.getBuffer().flip();
                    this.inputBuffer.setInUse(false);

                    success = true;
                }
                catch (IOException ioe) {
                    cr= ConnectionException.reasonFor(ioe);
                    throw ioe;
                }
                finally {
                    // Any failure in the store, including a RuntimeException or Error, marks the
                    // connection closing with a reason before the exception propagates.
                    if (!success) {
                        if (cr== null) {
                            cr = CloseReason.UNEXPECTED.create(); // in case of Error or RuntimeException
                        }
                        this.closeReason = cr;
                        this.closing = true;
                    }
                }

                if (keep) {
                    return Results.buffer(false, doKeep, ok);
                }
            }

            // The path reached when the connection has already overflowed, or when keep is false.
            assert !needsRequest;
            return Results.buffer(false, doKeep, ok);
        }
    }

    public WriteResult writeBuffer(ByteBuffer srcBuffer, TransferListener listener) throws IOException {
        // As in sendBuffer, keep depends only on whether settings are present.
        boolean keep = Settings.current() != null;

        if (this.writeClosed) {
            // Only writeClosed blocks writes; a connection marked closing by a failed read can
            // still write.
            throw new ConnectionException(decode(-11866, 25330), this.closeReason);
        }

        int before = 0;

        // Without a listener, before stays 0 and nothing is reported.
        if (listener != null) {
             before = srcBuffer.remaining();
             listener.beforeWrite(before);
        }

        boolean success = false;

        CloseReason cr = null;

        try {
            // A single write call, which on a non-blocking channel may write only part of the
            // buffer.
            this.channel.write(srcBuffer);

            success = true;
        }
        catch (IOException ioe) {
            cr = ConnectionException.reasonFor(ioe);
            throw ioe;
        }
        finally {
            // A failed write sets writeClosed, not closing, so reads can continue.
            if (!success) {
                if (cr == null) {
                    cr = CloseReason.UNEXPECTED.create(); // in case of Error or RuntimeException
                }
                this.closeReason = cr;
                this.writeClosed = true;
            }
        }

        assert cr == null;

        if (listener != null) {
            int after = srcBuffer.remaining();

            // If more bytes remain after the write than before, an error is logged and the
            // listener gets the negative difference only when keep is false. Otherwise it gets the
            // bytes written: 100 before and 30 after reports 70.
            if (after > before) {
                EventLogger.log(eventLogger, LogLevel.ERROR, decode(-11871, 19215), this.channel.socket());
                if (!keep) {
                    TransferListener.onTransferred(listener, before - after);
                }
            }
            else {
                TransferListener.onTransferred(listener, before - after);
            }
        }

        // Reported complete only when the whole buffer was written.
        return Results.write(!srcBuffer.hasRemaining(),false, false, false);
    }

    /**
     * XORs each char with key ^ salt, where salt cycles through seven fixed values by position,
     * and interns the result. The do-while touches chars[0] before testing the length, so part
     * must not be empty.
     */
    private static String unmask(String part, int key) {
        char[] chars = part.toCharArray();
        int pos = 0;
        do {
            int salt;
            switch (pos % 7) {
                case 0:
                    salt = 126;
                    break;
                case 1:
                    salt = 40;
                    break;
                case 2:
                    salt = 16;
                    break;
                case 3:
                    salt = 2;
                    break;
                case 4:
                    salt = 8;
                    break;
                case 5:
                    salt = 74;
                    break;
                default:
                    salt = 69;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ salt));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }

    private static String decode(int id, int seed) {
        // XOR with the constant and then the mask give the slot: id -11872 is 0xFFFFD1A0, and XOR
        // with 0xFFFFD1A5 leaves 5.
        int slot = (id ^ 0xffffd1a5) & 0xffff;
        if (encoded[slot] == null) return "";
        // The first call for a slot derives and caches the text; later calls return the cached
        // string whatever seed they pass.
        if (decoded[slot] == null) {
            char[] chars = encoded[slot].toCharArray();
            // The starting keys depend on both the seed and the first stored char, through keyFor.
            int base = keyFor(chars[0] & 0xff);
            // Starting key for even positions: the seed's low byte minus base, wrapped into
            // 0..255. A low byte of 10 with a base of 20 gives -10 + 256 = 246.
            int even = (seed & 0xff) - base;
            if (even < 0) {
                even += 256;
            }
            // Starting key for odd positions, the same way, from the seed's second byte.
            int odd = ((seed & 0xffff) >>> 8) - base;
            if (odd < 0) {
                odd += 256;
            }
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ even);
                    // After each char, the key is rotated right by 3 within 8 bits and mixed with
                    // the char just produced, so every key depends on all earlier chars at its
                    // parity.
                    even = ((even >>> 3 | even << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (chars[pos] ^ odd);
                    odd = ((odd >>> 3 | odd << 5) ^ chars[pos]) & 0xff;
                }
            }
            decoded[slot] = new String(chars).intern();
        }
        return decoded[slot];
    }

    /**
     * Fixed table from a byte value to a number; decode passes values 0..255, and 255 or any other
     * value not listed gets 36.
     */
    private static int keyFor(int value) {
        switch (value) {
            case 0: return 126;
            case 1: return 111;
            case 2: return 150;
            case 3: return 151;
            case 4: return 69;
            case 5: return 45;
            case 6: return 74;
            case 7: return 105;
            case 8: return 156;
            case 9: return 52;
            case 10: return 194;
            case 11: return 144;
            case 12: return 189;
            case 13: return 93;
            case 14: return 120;
            case 15: return 245;
            case 16: return 147;
            case 17: return 155;
            case 18: return 204;
            case 19: return 191;
            case 20: return 78;
            case 21: return 158;
            case 22: return 91;
            case 23: return 250;
            case 24: return 129;
            case 25: return 244;
            case 26: return 19;
            case 27: return 130;
            case 28: return 86;
            case 29: return 53;
            case 30: return 46;
            case 31: return 63;
            case 32: return 216;
            case 33: return 187;
            case 34: return 184;
            case 35: return 139;
            case 36: return 211;
            case 37: return 24;
            case 38: return 136;
            case 39: return 180;
            case 40: return 221;
            case 41: return 205;
            case 42: return 218;
            case 43: return 16;
            case 44: return 243;
            case 45: return 51;
            case 46: return 49;
            case 47: return 212;
            case 48: return 214;
            case 49: return 208;
            case 50: return 76;
            case 51: return 6;
            case 52: return 145;
            case 53: return 106;
            case 54: return 146;
            case 55: return 94;
            case 56: return 242;
            case 57: return 30;
            case 58: return 131;
            case 59: return 43;
            case 60: return 140;
            case 61: return 183;
            case 62: return 238;
            case 63: return 92;
            case 64: return 101;
            case 65: return 182;
            case 66: return 8;
            case 67: return 18;
            case 68: return 253;
            case 69: return 192;
            case 70: return 236;
            case 71: return 207;
            case 72: return 142;
            case 73: return 154;
            case 74: return 90;
            case 75: return 209;
            case 76: return 31;
            case 77: return 174;
            case 78: return 9;
            case 79: return 213;
            case 80: return 235;
            case 81: return 175;
            case 82: return 225;
            case 83: return 206;
            case 84: return 195;
            case 85: return 70;
            case 86: return 168;
            case 87: return 137;
            case 88: return 61;
            case 89: return 254;
            case 90: return 7;
            case 91: return 62;
            case 92: return 35;
            case 93: return 169;
            case 94: return 122;
            case 95: return 241;
            case 96: return 12;
            case 97: return 201;
            case 98: return 223;
            case 99: return 22;
            case 100: return 161;
            case 101: return 54;
            case 102: return 96;
            case 103: return 32;
            case 104: return 65;
            case 105: return 117;
            case 106: return 44;
            case 107: return 132;
            case 108: return 42;
            case 109: return 15;
            case 110: return 11;
            case 111: return 97;
            case 112: return 118;
            case 113: return 33;
            case 114: return 39;
            case 115: return 246;
            case 116: return 107;
            case 117: return 88;
            case 118: return 128;
            case 119: return 231;
            case 120: return 255;
            case 121: return 0;
            case 122: return 198;
            case 123: return 173;
            case 124: return 85;
            case 125: return 116;
            case 126: return 143;
            case 127: return 230;
            case 128: return 124;
            case 129: return 203;
            case 130: return 222;
            case 131: return 13;
            case 132: return 38;
            case 133: return 233;
            case 134: return 185;
            case 135: return 152;
            case 136: return 249;
            case 137: return 89;
            case 138: return 81;
            case 139: return 179;
            case 140: return 68;
            case 141: return 112;
            case 142: return 210;
            case 143: return 248;
            case 144: return 163;
            case 145: return 188;
            case 146: return 73;
            case 147: return 199;
            case 148: return 72;
            case 149: return 115;
            case 150: return 10;
            case 151: return 34;
            case 152: return 84;
            case 153: return 181;
            case 154: return 176;
            case 155: return 167;
            case 156: return 102;
            case 157: return 41;
            case 158: return 196;
            case 159: return 48;
            case 160: return 165;
            case 161: return 193;
            case 162: return 98;
            case 163: return 251;
            case 164: return 47;
            case 165: return 2;
            case 166: return 83;
            case 167: return 135;
            case 168: return 109;
            case 169: return 164;
            case 170: return 37;
            case 171: return 66;
            case 172: return 50;
            case 173: return 239;
            case 174: return 125;
            case 175: return 67;
            case 176: return 177;
            case 177: return 134;
            case 178: return 219;
            case 179: return 170;
            case 180: return 113;
            case 181: return 200;
            case 182: return 80;
            case 183: return 153;
            case 184: return 64;
            case 185: return 119;
            case 186: return 79;
            case 187: return 237;
            case 188: return 121;
            case 189: return 197;
            case 190: return 40;
            case 191: return 166;
            case 192: return 123;
            case 193: return 252;
            case 194: return 178;
            case 195: return 215;
            case 196: return 232;
            case 197: return 108;
            case 198: return 228;
            case 199: return 186;
            case 200: return 103;
            case 201: return 133;
            case 202: return 3;
            case 203: return 240;
            case 204: return 71;
            case 205: return 229;
            case 206: return 82;
            case 207: return 220;
            case 208: return 60;
            case 209: return 138;
            case 210: return 149;
            case 211: return 21;
            case 212: return 4;
            case 213: return 141;
            case 214: return 227;
            case 215: return 172;
            case 216: return 57;
            case 217: return 27;
            case 218: return 157;
            case 219: return 28;
            case 220: return 217;
            case 221: return 202;
            case 222: return 17;
            case 223: return 14;
            case 224: return 110;
            case 225: return 104;
            case 226: return 59;
            case 227: return 159;
            case 228: return 56;
            case 229: return 95;
            case 230: return 148;
            case 231: return 55;
            case 232: return 162;
            case 233: return 99;
            case 234: return 190;
            case 235: return 77;
            case 236: return 1;
            case 237: return 127;
            case 238: return 58;
            case 239: return 247;
            case 240: return 26;
            case 241: return 20;
            case 242: return 224;
            case 243: return 114;
            case 244: return 75;
            case 245: return 160;
            case 246: return 5;
            case 247: return 234;
            case 248: return 29;
            case 249: return 226;
            case 250: return 23;
            case 251: return 171;
            case 252: return 25;
            case 253: return 87;
            case 254: return 100;
            default: return 36;
        }
    }
}
