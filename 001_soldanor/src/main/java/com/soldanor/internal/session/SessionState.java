package com.soldanor.internal.session;

import com.soldanor.listener.CloseReason;
import com.soldanor.scheduling.ThreadFlags;
import com.soldanor.session.SessionException;
import com.soldanor.session.SessionListener;
import com.soldanor.session.client.ProtocolFlags;
import com.soldanor.session.listener.SessionContext;
import com.soldanor.session.scheduling.Scheduler;
import com.soldanor.subscriptions.errors.SubscriptionException;

import java.util.UUID;
import java.util.concurrent.ScheduledFuture;

/**
 * The state of a session under its controller: its id and kind, the listener it was last started
 * with and the keep-alive time-out that tells it, whether it is stopping and why it was closed,
 * and the delays of its sends.
 */
class SessionState {

    /** The id of a session and whether it streams. */
    static final class Info {
        private final String sessionId;
        private final boolean streaming;

        Info(String sessionId, boolean streaming) {
            this.sessionId = sessionId;
            this.streaming = streaming;
        }

        String sessionId() {
            return sessionId;
        }

        boolean isStreaming() {
            return streaming;
        }
    }

    final Info info;

    private final Scheduler scheduler;
    private SessionListener listener;
    private ScheduledFuture<?> keepalive;
    private boolean stopping;
    private CloseReason closeReason;
    private long sends;
    private long totalDelay;
    private long maxDelay;

    SessionState(Scheduler scheduler, SessionContext connection) {
        this.scheduler = scheduler;
        this.info = new Info(UUID.randomUUID().toString(), connection.getRequest().isPersistent());
    }

    /**
     * Starts the session on its request: the listener is told when the time-out (ms, null for
     * none) passes; a reset empties the status's window first.
     */
    synchronized void start(SessionListener listener, ProtocolFlags request, ThreadFlags status, Long timeout,
            boolean reset) throws SessionException, SubscriptionException {
        if (stopping) {
            throw new SessionException("session " + info.sessionId + " is stopped");
        }
        if (!request.isOpen()) {
            throw new SubscriptionException("session " + info.sessionId + " has no open request");
        }
        if (reset) {
            status.window.reset();
        }
        this.listener = listener;
        if (keepalive != null) {
            keepalive.cancel(false);
            keepalive = null;
        }
        if (timeout != null) {
            long delay = timeout;
            keepalive = scheduler.schedule(() -> listener.onTimeout(delay), delay);
        }
    }

    synchronized boolean isStopping() {
        return stopping;
    }

    /**
     * Stops the session; the first stop that closes it gives it its close reason.
     *
     * @return whether this stop closes the session
     */
    synchronized boolean stop(boolean close) {
        if (keepalive != null) {
            keepalive.cancel(false);
            keepalive = null;
        }
        boolean first = !stopping;
        stopping = true;
        if (close && first) {
            closeReason = CloseReason.NORMAL.create();
        }
        return close && first;
    }

    synchronized CloseReason getCloseReason() {
        return closeReason;
    }

    synchronized SessionListener getListener() {
        return listener;
    }

    /** Counts a send that took the given time (ns). */
    synchronized void recordDelay(long lapse) {
        sends++;
        totalDelay += lapse;
        maxDelay = Math.max(maxDelay, lapse);
    }
}
