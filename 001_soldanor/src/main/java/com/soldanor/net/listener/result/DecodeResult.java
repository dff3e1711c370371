package com.soldanor.net.listener.result;

/** The outcome of the decoding of frames from a connection's bytes. */
public class DecodeResult {
    /** All the bytes given were decoded. */
    public final boolean complete;
    private final int status;
    private final Object payload;
    /** The frame closes the exchange. */
    public final boolean last;

    DecodeResult(boolean complete, int status, Object payload, boolean last) {
        this.complete = complete;
        this.status = status;
        this.payload = payload;
        this.last = last;
    }

    public int getStatus() {
        return status;
    }

    public Object getPayload() {
        return payload;
    }
}
