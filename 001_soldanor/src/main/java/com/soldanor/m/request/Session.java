package com.soldanor.m.request;

import com.soldanor.client.settings.IoStatus;
import com.soldanor.control.ControlException;
import com.soldanor.core.io.Transport;
import com.soldanor.engine.Cause;
import com.soldanor.engine.EngineException;
import com.soldanor.engine.binding.BindingInfo;
import com.soldanor.engine.session.Reasons;
import com.soldanor.engine.session.SessionConnection;
import com.soldanor.engine.session.SessionRecord;
import com.soldanor.protocol.errors.ProtocolException;
import com.soldanor.subscription3.CallGuard;
import com.soldanor.util.Attributes;
import com.soldanor.util.Rate;

/**
 * A session as one request serves it: the session's record, bound by {@link #renew} to the
 * connection of the request, until {@link #end} lets the connection go.
 */
public class Session {
    private final SessionRecord record;
    private final CallGuard.RequestState state;
    private final Transport.Client client;
    private final Object request;
    private final boolean creating;
    private final SessionOptions options;
    private final Rate idleTime;
    private final Attributes attributes;
    private volatile long keepalive;
    private volatile SessionConnection connection;
    private volatile Cause cause;
    private volatile IoStatus ioStatus;

    /**
     * @param request the request served (a create or a rebind request)
     * @param creating whether the request creates the session
     * @param idleTime how long the session is kept without a connection after the client's last request
     * @param keepalive the keepalive period of the session's stream (ms)
     */
    public Session(SessionRecord record, CallGuard.RequestState state, Transport.Client client, Object request,
            boolean creating, SessionOptions options, Rate idleTime, long keepalive, Attributes attributes) {
        this.record = record;
        this.state = state;
        this.client = client;
        this.request = request;
        this.creating = creating;
        this.options = options;
        this.idleTime = idleTime;
        this.keepalive = keepalive;
        this.attributes = attributes;
        record.setIdleTimeout(idleTime.millis);
    }

    public String getId() {
        return record.getId();
    }

    /**
     * Binds the session to the connection of this request (a connection it was bound to is let
     * go), with the keepalive the client asks for, if any.
     */
    public void renew(Long timeout, boolean force) throws EngineException, ProtocolException {
        if (record.isClosed()) {
            throw new EngineException("session " + getId() + " is closed", getId(), Reasons.GENERIC.toReason(),
                    record.getInfo());
        }
        if (timeout != null) {
            keepalive = timeout;
        }
        SessionConnection newConnection = new SessionConnection(client);
        record.bind(newConnection);
        connection = newConnection;
    }

    /** Ends the session's use of the connection of this request, if it was bound to it. */
    public void end(boolean releaseNow) throws ControlException {
        SessionConnection c = connection;
        if (c != null) {
            record.unbind(c);
            connection = null;
        }
    }

    public boolean isCreating() {
        return creating;
    }

    /** Whether the session can be closed with a notice on its stream: it is bound to a live stream. */
    public boolean isGraceful() {
        SessionConnection c = connection;
        return c != null && c.isBound() && !record.getInfo().stream.isPollingMode();
    }

    public BindingInfo getBinding() {
        return record.getInfo();
    }

    /** Why the stream ended on the server's side, or null. */
    public Cause getCause() {
        return cause;
    }

    public void setCause(Cause cause) {
        this.cause = cause;
    }

    /** How the connection ended, or null. */
    public IoStatus getIoStatus() {
        return ioStatus;
    }

    public void setIoStatus(IoStatus ioStatus) {
        this.ioStatus = ioStatus;
    }

    public long getKeepalive() {
        return keepalive;
    }

    /** The record the session is kept by, whose state tells whether it is ready for a connection. */
    public SessionRecord getChannel() {
        return record;
    }

    public SessionRecord getRecord() {
        return record;
    }

    public SessionOptions getOptions() {
        return options;
    }

    public Object getRequest() {
        return request;
    }
}
