package com.soldanor.protocol;

import com.soldanor.internal.EncodedWriter;
import com.soldanor.internal.http.RequestModel;
import com.soldanor.internal.http.RequestState;
import com.soldanor.internal.session.SessionOutput;
import com.soldanor.net.listener.Stream;
import com.soldanor.text.Request;
import com.soldanor.util.buffer.GrowableBuffer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A frame of a session's output: encoders write its content into its buffer; the frame is then
 * built and written to the session's stream through a source.
 */
public abstract class FrameBase {
    private final GrowableBuffer buffer = new GrowableBuffer();
    // true until the frame is taken for writing (an output stream given out or room reserved)
    private boolean emptyState = true;

    /** Whether the frame still waits for its content. */
    public abstract boolean isPending();

    /** Whether the frame can be written out before it is complete. */
    public abstract boolean isFlushable();

    /** The time the frame was stamped with when it was given a source. */
    public abstract long getTimestamp();

    /** Lets go of what the frame holds outside of its buffer. */
    public abstract void release();

    public abstract boolean isEmpty();

    /** Drops the content of the frame and takes it back to its empty state. */
    public void reset() {
        buffer.reset();
        emptyState = true;
    }

    /** Takes the frame back to its empty state, keeping its content. */
    public void clearState() {
        emptyState = true;
    }

    /** Whether the frame has not been taken for writing since it was reset. */
    protected boolean isEmptyState() {
        return emptyState;
    }

    /** The stream that the content is written to. */
    public ByteArrayOutputStream getOutputStream() {
        emptyState = false;
        return buffer;
    }

    protected GrowableBuffer getBuffer() {
        return buffer;
    }

    /** Makes room for at least the given number of further bytes of content. */
    protected void reserve(int more) {
        emptyState = false;
        buffer.reserve(more);
    }

    /** A writer of US-ASCII text to the content. */
    protected EncodedWriter createAsciiWriter() {
        return new Utf8Writer(getOutputStream(), StandardCharsets.US_ASCII);
    }

    /** What the frame knows of the request it answers. */
    protected RequestState getState(boolean recovery, boolean polling, RequestModel model) {
        return new RequestState(recovery, polling, model);
    }

    /** A writer of text to the content, in the request's charset. */
    public abstract EncodedWriter createEncoder(SessionContext smc, Request request, RequestModel model);

    /** The bytes of the frame as written to the stream. */
    public abstract byte[] buildFrame();

    /** A source that writes the frame to the stream now. */
    public abstract SessionOutput createSource(Stream socket, SessionContext smc, RequestModel model, long delay);

    /** A source that keeps the frame and writes it to the stream when flushed. */
    public abstract SessionOutput createBufferedSource(Stream socket, SessionContext smc, RequestModel model, long delay);

    /** Checks that the request's charset is one the frame can answer in. */
    public abstract void validateCharset(SessionOutput source, SessionContext smc, boolean recovery, RequestModel model)
            throws SessionException;
}
