/*
 * Builds the result objects of connection I/O. Their constructors are package-private, so code
 * outside this package gets them only through these static factories. Each factory hands its
 * arguments straight to the constructor.
 */
package com.soldanor.net.listener.result;

import com.soldanor.listener.ChannelBuffer;

/** Makes the results of the I/O of connections. */
public final class Results {
    private Results() {
    }

    public static RequestResult request(ChannelBuffer buffer, ReadResult read) {
        return new RequestResult(buffer, read);
    }

    /**
     * A read that brought no complete frame: complete is always false and the payload is null.
     */
    public static ReadResult read(boolean closed, boolean truncated, boolean blocked, boolean timedOut) {
        return new ReadResult(closed, truncated, blocked, timedOut, false, null);
    }

    /**
     * A read that may carry a decoded frame: truncated, blocked and timedOut are always false
     * here.
     */
    public static ReadResult readResult(boolean closed, boolean complete, Object payload) {
        return new ReadResult(closed, false, false, false, complete, payload);
    }

    public static BufferResult buffer(boolean overflowed, boolean kept, ReadResult read) {
        return new BufferResult(overflowed, kept, read);
    }

    public static WriteResult write(boolean complete, boolean blocked, boolean closed, boolean timedOut) {
        return new WriteResult(complete, blocked, closed, timedOut);
    }

    public static DecodeResult decodeResult(boolean complete, int status, Object payload, boolean last) {
        return new DecodeResult(complete, status, payload, last);
    }
}
