package com.soldanor.session.cache;

import com.soldanor.internal.connection.SessionFactory;
import com.soldanor.message.StreamSink;
import com.soldanor.scheduling.ThreadFlags;
import com.soldanor.session.internal.InternalSession;
import com.soldanor.session.listener.ChannelListener;
import com.soldanor.session.listener.ChannelRegistry;
import com.soldanor.session.listener.RequestHandler;
import com.soldanor.session.listener.SessionContext;
import com.soldanor.subscriptions.ConnectionSettings;

/** Creates the writers of a session's stream in the form of one protocol. */
public abstract class WriterFactory implements SessionFactory {

    /** Whether a status asked with an echo is answered with an echo probe; off unless set. */
    public static volatile boolean echoSupported = false;

    /** The session as the writers see it. */
    protected WriterContext writerContext;

    public void setWriterContext(WriterContext writerContext) {
        this.writerContext = writerContext;
    }

    /** Whether the writers are specialized for one kind of client. */
    public abstract boolean isSpecialized();

    public abstract SessionContext createContext(ConnectionSettings settings, boolean flag, InternalSession internalSession,
            ThreadFlags threadFlags);

    public abstract RequestHandler createHandler(StreamSink sink);

    public abstract ChannelListener createListener(StreamSink sink);

    public abstract ChannelRegistry createRegistry(StreamSink sink, int currentEntriesCount);

    @Override
    public SessionContext createSession(ConnectionSettings settings, boolean streaming, InternalSession session,
            ThreadFlags status) {
        return createContext(settings, streaming, session, status);
    }
}
