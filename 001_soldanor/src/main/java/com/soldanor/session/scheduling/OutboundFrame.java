package com.soldanor.session.scheduling;

import com.soldanor.session.StreamBuffer;

/** A frame a session sends: the text of one command and the stream it goes on. */
public class OutboundFrame {
    public final StreamBuffer stream;
    public final String text;

    public OutboundFrame(StreamBuffer stream, String text) {
        this.stream = stream;
        this.text = text;
    }
}
