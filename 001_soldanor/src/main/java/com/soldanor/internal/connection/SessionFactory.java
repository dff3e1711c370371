package com.soldanor.internal.connection;

import com.soldanor.scheduling.ThreadFlags;
import com.soldanor.session.internal.InternalSession;
import com.soldanor.session.listener.SessionContext;
import com.soldanor.subscriptions.ConnectionSettings;

/** Makes the context of a session's stream, in the form of the stream's protocol. */
public interface SessionFactory {
    SessionContext createSession(ConnectionSettings settings, boolean streaming, InternalSession session,
            ThreadFlags status);
}
