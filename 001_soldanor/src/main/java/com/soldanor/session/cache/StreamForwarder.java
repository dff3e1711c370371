package com.soldanor.session.cache;

import com.soldanor.encoding.MessageSender;
import com.soldanor.message.Dealer;
import com.soldanor.session.StreamBuffer;

/**
 * The listener of a session's stream: it writes the lines of its answers as a {@link MessageSender}
 * does, and hands each line to {@link #forward}, which puts it on the stream; a line ends a command.
 */
public abstract class StreamForwarder extends MessageSender {

    /** Hands the lines of the sender to the forwarder. */
    private static final class Relay implements Dealer {
        private StreamForwarder forwarder;

        @Override
        public void deal(String line) {
            forwarder.forward(line);
            forwarder.stream.endCommand();
        }
    }

    protected final StreamBuffer stream;
    protected final WriterContext context;

    protected StreamForwarder(StreamBuffer stream, WriterContext context) {
        this(stream, context, new Relay());
    }

    private StreamForwarder(StreamBuffer stream, WriterContext context, Relay relay) {
        super(relay, false, false);
        this.stream = stream;
        this.context = context;
        relay.forwarder = this;
    }

    /** Puts a line of the listener's answers on the stream. */
    public abstract void forward(String rawBuffer);
}
