package com.soldanor.session.headers;

import com.soldanor.session.StreamBuffer;
import com.soldanor.session.cache.WriterContext;
import com.soldanor.session.listener.ChannelListener;
import com.soldanor.session.listener.ChannelRegistry;

import java.util.Arrays;

/**
 * The writers of a stream's entries, by index: each of the entries gets its own forwarding writer,
 * made when it is first asked for; an index out of the entries has none.
 */
class IndexedWriter implements ChannelRegistry {

    private final StreamBuffer stream;
    private final WriterContext context;
    private final SessionHeader header;
    private final ChannelListener[] writers;

    IndexedWriter(StreamBuffer stream, WriterContext context, int entries, SessionHeader header) {
        this.stream = stream;
        this.context = context;
        this.header = header;
        this.writers = new ChannelListener[entries];
    }

    @Override
    public synchronized ChannelListener find(int prefix) {
        if (prefix < 0 || prefix >= writers.length) {
            return null;
        }
        if (writers[prefix] == null) {
            writers[prefix] = new ForwardingWriter(stream, context, header);
        }
        return writers[prefix];
    }

    /** Whether every entry has its writer. */
    @Override
    public synchronized boolean isComplete() {
        for (ChannelListener writer : writers) {
            if (writer == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized void clear() {
        Arrays.fill(writers, null);
    }
}
