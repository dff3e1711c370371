package com.soldanor.protocol;

import com.soldanor.session.ClientHandle;
import com.soldanor.session.Connection;
import com.soldanor.util.MimeType;

/** What every kind of session tells about itself. */
public abstract class BaseSession {

    /** The handle of the session if it was set up, or null. */
    public abstract ClientHandle peekProxy();

    public abstract boolean isReady();

    /** True for a session of the server's own (not of a remote client). */
    public abstract boolean isLocal();

    public abstract boolean isSupported();

    public abstract boolean isOptionEnabled();

    public abstract boolean isEnabled();

    public abstract Connection getConnectionHandler();

    public abstract MimeType getSessionId();

    /** True if the configuration gives the session's connection the named option as true. */
    protected boolean hasOption(String name) {
        Connection connection = getConnectionHandler();
        MimeType value = connection == null ? null : connection.getMetaValue(name);
        return value != null && Boolean.parseBoolean(value.toString().trim());
    }
}
