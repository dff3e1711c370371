package com.soldanor.m.request;

import com.soldanor.concurrent.DelayedTask;
import com.soldanor.concurrent.TaskScheduler;
import com.soldanor.core.io.Transport;
import com.soldanor.engine.session.CloseReason;
import com.soldanor.engine.session.Reasons;
import com.soldanor.engine.session.SessionHooks;
import com.soldanor.engine.session.SessionRecord;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.management.ServerStatus;
import com.soldanor.server.errors.RebindException;
import com.soldanor.util.log.RequestLog;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.DoubleSupplier;

/**
 * The open sessions by id. A session gets its id when it is added; it is found by its id by the
 * requests that bind it to new connections, and is closed by a destroy request, by its expiry,
 * by a session that replaces it, or by the sweep that closes the sessions whose client stopped
 * sending and, while the server is drained, open sessions at the speed asked.
 */
public class SessionTable {
    private final Map<String, SessionRecord> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private double drainCredit;

    /** Gives the session a new id and adds it, unless a hook refuses it (told the id it is to get). */
    public void add(SessionRecord record, Transport transport, Map info, RequestLog log)
            throws CreditsException, NotificationException {
        String id;
        do {
            id = newId();
        } while (sessions.putIfAbsent(id, record) != null);
        try {
            SessionHooks.fireOpen(record, id, info);
        } catch (CreditsException | NotificationException | RuntimeException e) {
            sessions.remove(id, record);
            throw e;
        }
        record.assignId(id);
        ServerStatus.getInstance().sessionOpened();
        if (log != null) {
            log.debug("session " + id + " added for " + transport);
        }
    }

    private String newId() {
        return Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
    }

    /** The open session of the id; fails if there is none. */
    public SessionRecord lookup(String id, Transport transport, RequestLog log) throws RebindException {
        SessionRecord record = id != null ? sessions.get(id) : null;
        if (record == null || record.isClosed()) {
            if (log != null) {
                log.debug("no session " + id + " for " + transport);
            }
            throw new RebindException("unknown session " + id, id);
        }
        return record;
    }

    public int count() {
        return sessions.size();
    }

    public void close(String id, CloseReason reason) {
        remove(id, reason);
    }

    /** Closes the session; its stream, if live, can tell the client. */
    public void closeGracefully(String id, CloseReason reason) {
        SessionRecord record = remove(id, reason);
        if (record != null) {
            record.getTrace().record("closed on its stream: " + reason);
        }
    }

    /** Closes the session once its stream has written the given bytes (at once if it has). */
    public void closeAt(String id, long progress, CloseReason reason) {
        SessionRecord record = id != null ? sessions.get(id) : null;
        if (record != null) {
            record.getTrace().record("closed at " + progress + " of " + record.getInfo().stream.getProgress());
        }
        remove(id, reason);
    }

    /**
     * Closes the session of the id, if open.
     * @param replaced whether a new session replaces it
     * @return whether a session was closed
     */
    public boolean terminate(String id, CloseReason reason, boolean replaced, boolean notify) {
        SessionRecord record = remove(id, reason);
        if (record != null && replaced) {
            record.getTrace().record("replaced");
        }
        return record != null;
    }

    /** Closes a session that conflicts with a new one. */
    public void kill(String id, CloseReason reason, boolean notify) {
        terminate(id, reason, false, notify);
    }

    /** Keeps the session, while it has no connection, for the given time; gives the time it is kept until (0: none). */
    public long getCounter(String id, int retentionMillis) {
        SessionRecord record = id != null ? sessions.get(id) : null;
        return record != null ? record.retain(retentionMillis) : 0L;
    }

    private SessionRecord remove(String id, CloseReason reason) {
        if (id == null) {
            return null;
        }
        SessionRecord record = sessions.remove(id);
        if (record != null && record.close()) {
            ServerStatus.getInstance().sessionClosed();
            SessionHooks.fireClose(record, reason);
        }
        return record;
    }

    /** Closes the sessions whose client stopped sending; gives how many. */
    public int closeIdle(long now) {
        int closed = 0;
        for (Map.Entry<String, SessionRecord> e : sessions.entrySet()) {
            if (e.getValue().isIdle(now)) {
                if (remove(e.getKey(), Reasons.IDLE.toReason()) != null) {
                    closed++;
                }
            }
        }
        return closed;
    }

    /**
     * Closes open sessions at the given speed (sessions per second) for the time elapsed; a speed of
     * 0 or less ends the draining. Gives how many were closed.
     */
    public int drain(double speed, long elapsedMillis) {
        if (speed <= 0) {
            drainCredit = 0;
            return 0;
        }
        drainCredit += speed * elapsedMillis / 1000.0;
        int closed = 0;
        for (String id : sessions.keySet()) {
            if (drainCredit < 1) {
                break;
            }
            if (remove(id, Reasons.FORCE.toReason()) != null) {
                closed++;
                drainCredit--;
            }
        }
        drainCredit = Math.min(drainCredit, 1);
        return closed;
    }

    /** Runs {@link #closeIdle}, and {@link #drain} at the speed asked, on the timer every period (ms) until stopped. */
    public Sweep startSweep(TaskScheduler timer, long period, DoubleSupplier drainSpeed) {
        Sweep sweep = new Sweep(timer, period, drainSpeed);
        sweep.reschedule(System.currentTimeMillis() + period);
        return sweep;
    }

    /** The periodic task that closes the idle sessions. */
    public final class Sweep extends DelayedTask {
        private final long period;
        private final DoubleSupplier drainSpeed;
        private volatile long nextRun;
        private volatile boolean stopped;

        Sweep(TaskScheduler timer, long period, DoubleSupplier drainSpeed) {
            super(timer, false);
            this.period = period;
            this.drainSpeed = drainSpeed;
            this.nextRun = System.currentTimeMillis() + period;
        }

        @Override
        public long computeNextRun() {
            return stopped ? -1L : nextRun;
        }

        @Override
        public void execute() {
            long now = System.currentTimeMillis();
            long elapsed = now - (nextRun - period); // since the last run
            nextRun = now + period;
            closeIdle(now);
            drain(drainSpeed.getAsDouble(), elapsed);
        }

        @Override
        public void onCancelled() {
            stopped = true;
        }

        public void stop() {
            stopped = true;
        }
    }
}
