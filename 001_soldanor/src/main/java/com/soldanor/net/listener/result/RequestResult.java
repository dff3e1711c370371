package com.soldanor.net.listener.result;

import com.soldanor.listener.ChannelBuffer;

/** The input of a request: the buffer holding its bytes (for reading) and the read that got them (null when they were buffered already). */
public class RequestResult {
    public final ChannelBuffer buffer;
    public final ReadResult read;

    RequestResult(ChannelBuffer buffer, ReadResult read) {
        this.buffer = buffer;
        this.read = read;
    }
}
