/*
 * Collects frame output in an inherited buffer and turns it into length-prefixed frames. Callers
 * write through getOutputStream or through an encoder from createEncoder; after markFinished,
 * output goes to a shared empty stream instead. buildFrame prefixes the buffered bytes with a
 * varint header. The source factories stamp a timestamp and wrap this writer. decodeAndWrite
 * splits a byte range into chunks for a ChunkConsumer, sending the last one through
 * writeLastChunk.
 */
package com.soldanor.buffer;

import com.soldanor.init.Counter;
import com.soldanor.internal.EncodedWriter;
import com.soldanor.internal.http.RequestModel;
import com.soldanor.internal.http.RequestState;
import com.soldanor.internal.session.SessionOutput;
import com.soldanor.net.listener.ChunkConsumer;
import com.soldanor.net.listener.OutputTarget;
import com.soldanor.net.listener.Stream;
import com.soldanor.protocol.FrameBase;
import com.soldanor.protocol.RequestTimestamps;
import com.soldanor.protocol.SessionContext;
import com.soldanor.protocol.SessionException;
import com.soldanor.protocol.Timestamps;
import com.soldanor.protocol.Utf8Writer;
import com.soldanor.text.Request;
import com.soldanor.util.buffer.GrowableBuffer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class FrameWriter extends FrameBase {
    /**
     * Set when getOutputStream hands out the real stream; isPending stays true until then, and
     * reset and clearState clear it.
     */
    private boolean bufferUsed = false;

    private boolean finished = false;

    /**
     * Size of the varint header in the last non-empty frame built; an empty buffer leaves the old
     * value in place.
     */
    private int headerLength = 0;

    /**
     * Stays -1 until createSource or createBufferedSource records a time.
     */
    private long timestamp = -1L;

    /**
     * One instance shared by every FrameWriter, returned after markFinished so late writes never
     * reach the inherited stream.
     */
    private static final ByteArrayOutputStream emptyStream;

    private static final String logTag;

    static {
        // the tag string is stored obfuscated and decoded at class load
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if (length > 0)
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 3;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 3;
                    break;
                case 4:
                    mask = 116;
                    break;
                case 5:
                    mask = 68;
                    break;
                default:
                    mask = 57;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (37 ^ mask));
            index++;
        } while (index < length);
        logTag = new String(chars).intern();
        emptyStream = new EmptyOutputStream();
    }

    @Override
    public boolean isPending() {
        return !this.bufferUsed;
    }

    @Override
    public boolean isFlushable() {
        return false;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void reset() {
        this.bufferUsed = false;
        super.reset();
    }

    @Override
    public void clearState() {
        this.bufferUsed = false;
        super.clearState();
    }

    public void markFinished() {
        this.finished = true;
    }

    public boolean isFinished() {
        return this.finished;
    }

    @Override
    public ByteArrayOutputStream getOutputStream() {
        // After markFinished, bufferUsed is left unchanged and the shared empty stream is returned
        // instead of the inherited one.
        if (!this.finished) {
            this.bufferUsed = true;
            return super.getOutputStream();
        }
        return emptyStream;
    }

    public Utf8Writer asUtf8Writer() {
        return new Utf8Writer(getOutputStream(), StandardCharsets.UTF_8);
    }

    @Override
    public EncodedWriter createEncoder(SessionContext smc, Request request, RequestModel model) {
        // reserve runs before the charset is checked, so it happens even when no encoder is
        // returned.
        reserve(100);

        Charset charset = model.getOutputCharset();

        // Charsets are compared by reference, so the model must return the StandardCharsets
        // constants. Any other charset fails the assertion or, with assertions off, yields null.
        if (charset == StandardCharsets.US_ASCII)
            return createAsciiWriter();
        if (charset == StandardCharsets.UTF_8) {
            return asUtf8Writer();
        }
        assert false;
        return null;
    }

    @Override
    public byte[] buildFrame() {
        assert (!isEmptyState());
        assert (!isFlushable());

        GrowableBuffer buffer = getBuffer();
        if (buffer.size() != 0) {
            // Example: with a 5-byte buffer and a 1-byte header, a 6-byte array is built and the
            // payload is copied into positions 1 to 5, leaving position 0 for the encoded size.
            this.headerLength = Varint.encodedLength(buffer.size());
            byte[] bytes = new byte[buffer.size() + this.headerLength];
            Varint.encode(bytes, buffer.size(), true, true, true);
            System.arraycopy(buffer.bytes(), 0, bytes, this.headerLength, buffer.size());
            return bytes;
        }
        return null;
    }

    public int getHeaderLength() {
        return this.headerLength;
    }

    @Override
    public SessionOutput createSource(Stream socket, SessionContext smc, RequestModel model, long delay) {
        assert (!isEmptyState());
        this.timestamp = Timestamps.nanos(smc);
        return new FrameSourceWriter(this, socket, true, delay);
    }

    @Override
    public SessionOutput createBufferedSource(Stream socket, SessionContext smc, RequestModel model, long delay) {
        assert (!isEmptyState());
        RequestState request = getState(false, false, model);
        this.timestamp = RequestTimestamps.date(smc, socket.getEndpoint(), this, request);
        return new BufferedFrameSourceWriter(this, socket, true, delay);
    }

    @Override
    public void validateCharset(SessionOutput source, SessionContext smc, boolean recovery, RequestModel model) throws SessionException {
        // Only an assertion checks the charset: ASCII returns at once, anything else must be UTF-8
        // when assertions are on, and no SessionException is raised here.
        Charset charset = model.getInputCharset();

        if (charset == StandardCharsets.US_ASCII)
            return;
        else {
            assert (charset == StandardCharsets.UTF_8);
        }
    }

    protected boolean decodeAndWrite(byte[] chunk, int offset, int length, ChunkConsumer parser, OutputTarget callback, Listener mon) {
        ChunkParser cons = new ChunkParser(chunk, offset, true, length);

        boolean debug = ByteView.isEnabled();
        int chunkCount = cons.chunkCount();
        boolean hasMore = chunkCount > 1;
        if (hasMore) {
            boolean accepted = parser.acceptsMultipleChunks();
            assert accepted;
        }
        if (!hasMore || debug) {
            assert (!parser.hasPendingWrite());
        }

        // the first chunk is always processed, even when the parser reports none
        byte[] consChunk = null; byte[] consNextBreaks = null; int consRank = 0;
        // Indices start at 1. Each chunk is fetched, reported to the monitor and traced before the
        // count check, so the last one is left in the variables for writeLastChunk. Example: with
        // 3 chunks, 1 and 2 go through writeChunk and 3 through writeLastChunk; with 0 or 1
        // chunks, chunk 1 goes straight to writeLastChunk.
        for (int value = 1; ; value++) {
            consChunk = cons.chunkBytes(value);
            consNextBreaks = cons.chunkOffsets(value);
            consRank = cons.chunkFlags(value);

            if (mon != null)
                mon.onValue(consChunk.length);
            ChunkTracer.trace(logTag, consChunk, consNextBreaks, consRank);
            if (value >= chunkCount)
                break;
            parser.writeChunk(consChunk, consChunk.length, consNextBreaks, consRank, false, false);
        }
        boolean isConsumed = parser.writeLastChunk(consChunk, consChunk.length, consNextBreaks, consRank, callback, hasMore, true);

        // When Counter is non-zero, ByteView's enabled flag is set to the opposite of the value
        // read at method entry.
        if (Counter.value() != 0) {
            ByteView.setEnabled(!debug);
        }

        return isConsumed;
    }
}
