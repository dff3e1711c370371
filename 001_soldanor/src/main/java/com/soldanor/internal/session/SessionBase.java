package com.soldanor.internal.session;

import com.soldanor.net.listener.FlushCallback;
import com.soldanor.net.listener.OutputTarget;
import com.soldanor.net.listener.Stream;
import com.soldanor.util.buffer.ByteBuffer;

/** A session writer whose buffer is kept by the base and written whole with each flush. */
public abstract class SessionBase extends SessionWriter {
    protected ByteBuffer buffer;

    protected SessionBase(Stream stream, boolean synchronous, long timeout) {
        super(stream, synchronous, timeout);
    }

    /** Gives the writer an empty buffer. */
    protected void prepareBuffer() {
        this.buffer = ByteBuffer.obtain();
    }

    @Override
    protected ByteBuffer getBuffer() {
        return buffer;
    }

    @Override
    protected void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /** Writes the whole buffer. */
    protected abstract boolean asyncWriteAll(OutputTarget output, FlushCallback callback);

    @Override
    public boolean asyncFlush(boolean async, OutputTarget output, FlushCallback callback) {
        return asyncWriteAll(output, callback);
    }
}
