/*
 * Holds a private ByteBuffer and flushes it through a subclass's writeBytes. asyncFlush first
 * captures the buffer's byte array and size, then detaches or releases the buffer before the
 * write. It passes the shared ListenerAdapter as listener and recycles a detached buffer
 * afterwards. An absent or empty buffer only finishes the output target. invokeFlushInternal gives
 * ListenerAdapter access to the inherited flushInternal.
 */
package com.soldanor.buffer;

import com.soldanor.init.LogLevel;
import com.soldanor.internal.session.SessionWriter;
import com.soldanor.net.listener.FlushCallback;
import com.soldanor.net.listener.OutputTarget;
import com.soldanor.net.listener.Stream;
import com.soldanor.util.NumericUtils;
import com.soldanor.util.buffer.ByteBuffer;

public abstract class AbstractBufferedWriter extends SessionWriter {
    private ByteBuffer buffer;
    /**
     * One adapter per writer, built with this writer and reused for every flush.
     */
    private Listener callback = new ListenerAdapter(this);
    static final boolean assertionsDisabled;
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
                    mask = 122;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 66;
                    break;
                case 3:
                    mask = 7;
                    break;
                case 4:
                    mask = 56;
                    break;
                case 5:
                    mask = 32;
                    break;
                default:
                    mask = 94;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (2 ^ mask));
            index++;
        } while (index < length);
        logTag = new String(chars).intern();
        assertionsDisabled = !Buffers.class.desiredAssertionStatus();
    }

    public AbstractBufferedWriter(Stream stream, boolean synchronous, long timeout) {
        super(stream, synchronous, timeout);
    }

    @Override
    protected ByteBuffer getBuffer() {
        return this.buffer;
    }

    @Override
    protected void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Fixed at false; asyncFlush reads the inherited synchronous field, not this method or
     * isSynchronous.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isSynchronous() {
        return false;
    }

    @Override
    public long getTimeout() {
        return getDefaultTimeout();
    }

    @Override
    public boolean asyncFlush(boolean async, OutputTarget output, FlushCallback callback) {
        boolean byteViewEnabled = ByteView.isEnabled();
        // Nothing to send: the output is finished when one is given and false is returned, so a
        // null buffer and a zero-size buffer behave the same.
        if ((this.buffer == null) || (this.buffer.size() == 0)) {
            if (output != null)
                output.finish();
            return false;
        }

        if (BufferThreadLocal.isDebugEnabled()) {
            BufferThreadLocal.log(LogLevel.DEBUG, logTag, () -> this.buffer.toString());
        }
        // The array and size are read before the buffer is released or detached, so the write
        // below uses these captured values.
        byte[] chunk = this.buffer.bytes();
        int length = this.buffer.size();
        ByteBuffer buf;
        // Asynchronous mode clears the field so later writes start a fresh buffer. It keeps the
        // old one to recycle after the write, unless ByteView is enabled, in which case it is
        // released at once. Synchronous mode releases the buffer but leaves the field set.
        if (!this.synchronous) {
            buf = this.buffer;
            this.buffer = null;
            if (byteViewEnabled) {
                buf.release();
                buf = null;
            }
        } else {
            this.buffer.release();
            buf = null;
        }

        int chunkSize = Settings.current().chunkSize;
        if (!assertionsDisabled && callback != null) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && !Settings.instance().isValid()) {
            throw new AssertionError();
        }
        boolean result = writeBytes(chunk, length, chunkSize, output, this.callback);
        // buf is non-null only on the asynchronous path with ByteView disabled, so recycling
        // happens after writeBytes has used the array.
        if (buf != null) {
            buf.recycle();
        }
        return result;
    }

    protected abstract boolean writeBytes(byte[] data, int length, int chunkSize, OutputTarget output, Listener listener);

    @Override
    public long toNativeTime(long millis) {
        return NumericUtils.toNative(millis);
    }

    @Override
    public long fromNativeTime(long millis) {
        return NumericUtils.fromNative(millis);
    }

    // lets ListenerAdapter reach the inherited flushInternal
    static void invokeFlushInternal(AbstractBufferedWriter writer, int index, boolean last) {
        writer.flushInternal(index, last);
    }
}
