package com.soldanor.engine.session;

import com.soldanor.engine.binding.BindingInfo;
import com.soldanor.engine.request.ClientRequest;
import com.soldanor.engine.EngineException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A session as the session table holds it: its id (given when it is added to the table), the
 * request that created it, its client side, the connection it is bound to and the time of the
 * client's last request on it.
 */
public class SessionRecord {
    /** The time to live that the metadata gives a session (seconds; 0 or less: no limit). */
    public interface Policy {
        int getTimeoutSeconds(String group, String sessionId);
    }

    /** The steps the session went through. */
    public static class Trace {
        private final List<String> steps = new CopyOnWriteArrayList<>();

        public void record(String step) {
            steps.add(step);
        }

        public List<String> getSteps() {
            return steps;
        }
    }

    /** The state of a record, as a request that binds it sees it. */
    public final class State {
        /** Whether the session is open in the session table: it has its id and is not closed. */
        public boolean isReady() {
            return id != null && !closed;
        }
    }

    public final State state = new State();
    private static final Policy NO_LIMIT = (group, sessionId) -> 0;

    private final ClientRequest clientRequest;
    private final BindRequest bindRequest;
    private final BindingInfo info;
    private final Trace trace = new Trace();
    private volatile Policy policy = NO_LIMIT;
    private volatile String id;
    private volatile SessionConnection connection;
    private volatile boolean closed;
    private volatile long lastActivity = System.currentTimeMillis();
    private volatile long retainUntil;
    private volatile long idleTimeout;

    public SessionRecord(ClientRequest clientRequest, BindRequest bindRequest, BindingInfo info) {
        this.clientRequest = clientRequest;
        this.bindRequest = bindRequest;
        this.info = info;
    }

    public String getId() {
        return id;
    }

    /** Gives the session its id; done once, by the session table. */
    public void assignId(String id) {
        if (this.id != null) {
            throw new IllegalStateException("session " + this.id + " has an id already");
        }
        this.id = id;
    }

    public ClientRequest getClientRequest() {
        return clientRequest;
    }

    public BindRequest getBindRequest() {
        return bindRequest;
    }

    public BindingInfo getInfo() {
        return info;
    }

    public Trace getTrace() {
        return trace;
    }

    public Policy getPolicy() {
        return policy;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy != null ? policy : NO_LIMIT;
    }

    /** Notes a request of the client on the session; fails if the session is closed. */
    public void activate() throws EngineException {
        if (closed) {
            throw new EngineException("session " + id + " is closed", id, Reasons.GENERIC.toReason(), info);
        }
        lastActivity = System.currentTimeMillis();
    }

    public long getLastActivity() {
        return lastActivity;
    }

    public SessionConnection getConnection() {
        return connection;
    }

    /** Binds the session to a new connection; the one it was bound to is let go. */
    public void bind(SessionConnection newConnection) {
        SessionConnection old = connection;
        if (old != null && old != newConnection) {
            old.unbind();
        }
        connection = newConnection;
        lastActivity = System.currentTimeMillis();
    }

    /** Lets go the connection, if it is the one the session is bound to. */
    public void unbind(SessionConnection old) {
        if (old != null && connection == old) {
            old.unbind();
            lastActivity = System.currentTimeMillis();
        }
    }

    public boolean isBound() {
        SessionConnection c = connection;
        return c != null && c.isBound();
    }

    /** Keeps the session, while it has no connection, until the given time; 0: no such time. */
    public long retain(long retentionMillis) {
        retainUntil = retentionMillis > 0 ? System.currentTimeMillis() + retentionMillis : 0L;
        return retainUntil;
    }

    public long getRetainUntil() {
        return retainUntil;
    }

    /** How long (ms) the session is kept without a connection after the client's last request; 0: no limit. */
    public long getIdleTimeout() {
        return idleTimeout;
    }

    public void setIdleTimeout(long idleTimeout) {
        this.idleTimeout = idleTimeout;
    }

    /** Whether the client stopped sending: no connection is bound and the idle time (or the retention) is over. */
    public boolean isIdle(long now) {
        if (isBound() || idleTimeout <= 0) {
            return false;
        }
        return now - lastActivity > idleTimeout && now > retainUntil;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Marks the session closed and lets go its connection; true the first time only. */
    public synchronized boolean close() {
        if (closed) {
            return false;
        }
        closed = true;
        SessionConnection c = connection;
        if (c != null) {
            c.unbind();
        }
        return true;
    }

    /** Drops a record that never got into the session table. */
    public void release() {
        closed = true;
        connection = null;
    }
}
