/*
 * Serves as a base for session writers that send their whole buffer in one call. asyncWriteAll
 * makes sure the inherited buffer exists and logs it at debug level. It then reads the current
 * chunk size from Settings and passes the buffer's bytes and size to the subclass's writeBytes,
 * returning that result. The default timeout is simply getTimeout, and time conversions go through
 * NumericUtils.
 */
package com.soldanor.buffer;

import com.soldanor.init.LogLevel;
import com.soldanor.internal.session.SessionBase;
import com.soldanor.net.listener.FlushCallback;
import com.soldanor.net.listener.OutputTarget;
import com.soldanor.net.listener.Stream;
import com.soldanor.util.NumericUtils;

public abstract class AbstractAsyncWriter extends SessionBase {
    /**
     * True when assertions are not requested for the Buffers class, so the checks in asyncWriteAll
     * run only when assertions are enabled for Buffers.
     */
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
                    mask = 101;
                    break;
                case 1:
                    mask = 102;
                    break;
                case 2:
                    mask = 41;
                    break;
                case 3:
                    mask = 16;
                    break;
                case 4:
                    mask = 116;
                    break;
                case 5:
                    mask = 116;
                    break;
                default:
                    mask = 33;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (39 ^ mask));
            index++;
        } while (index < length);
        logTag = new String(chars).intern();
        assertionsDisabled = !Buffers.class.desiredAssertionStatus();
    }

    public AbstractAsyncWriter(Stream stream, boolean synchronous, long timeout) {
        super(stream, synchronous, timeout);
    }

    @Override
    public long getDefaultTimeout() {
        return getTimeout();
    }

    @Override
    protected boolean asyncWriteAll(OutputTarget output, FlushCallback callback) {
        // The buffer is built lazily on the first write; without this step, bytes() below would be
        // called on null.
        if (this.buffer == null) {
            prepareBuffer();
        }
        if (BufferThreadLocal.isDebugEnabled()) {
            // The supplier defers toString, so the buffer is rendered only when debug logging is
            // on.
            BufferThreadLocal.log(LogLevel.DEBUG, logTag, () -> this.buffer.toString());
        }

        int chunkSize = Settings.current().chunkSize;

        // With assertions on, callers must pass a null callback; writeBytes receives no listener
        // from this path either.
        if (!assertionsDisabled && callback != null) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && !Settings.instance().isValid()) {
            throw new AssertionError();
        }
        return writeBytes(this.buffer.bytes(), this.buffer.size(), chunkSize, output, null);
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
}
