package com.soldanor.session.headers;

import com.soldanor.session.listener.ChannelListener;
import com.soldanor.session.listener.ChannelRegistry;

/** The registry of a stream that writes nothing: every entry is the listener that drops all. */
class NullSubscription implements ChannelRegistry {

    @Override
    public ChannelListener find(int prefix) {
        return ProtocolWriterFactory.getNoOpWriter();
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public void clear() {
    }
}
