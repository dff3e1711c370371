package com.soldanor.session.scheduling;

import com.soldanor.diagnostics.log.TraceSession;
import com.soldanor.h.subscription.Notification;
import com.soldanor.map.ClientSettings;

/**
 * A subscription of the registry: its name (given on creation when the request names none), the
 * request that made it, its trace session, and its end: the session is done once a request has
 * run it to completion, with that request's status.
 */
public class ItemSession {

    private volatile String itemName;
    private final Notification notification;
    private final long startTime = System.currentTimeMillis();
    private volatile TraceSession traceSession;
    private volatile RequestStatus status;
    private volatile boolean ready;

    public ItemSession(String itemName, Notification notification) {
        this.itemName = itemName;
        this.notification = notification;
    }

    public String getItemName() {
        return itemName;
    }

    public Notification getNotification() {
        return notification;
    }

    public ClientSettings getSettings() {
        return notification.getSettings();
    }

    /** Gives the session its name and trace session, once it is in the registry. */
    public void assign(String itemName, TraceSession traceSession) {
        this.itemName = itemName;
        this.traceSession = traceSession;
    }

    public TraceSession getTraceSession() {
        return traceSession;
    }

    public long getStartTime() {
        return startTime;
    }

    public synchronized boolean isDone() {
        return status != null;
    }

    /** The status of the request that ended the session, or null while it runs. */
    public synchronized RequestStatus getStatus() {
        return status;
    }

    /** The detail of the request that ended the session, or null while it runs. */
    public synchronized String getInfo() {
        return status == null ? null : status.getDetail();
    }

    /**
     * Runs the session to its end under a request: true if this request ended it, false if
     * another had ended it before. A concurrent request waits for the waiting ones to be woken
     * (they see the session done); blocking and forced are the request's own terms, read by the
     * requester.
     */
    public synchronized boolean awaitReady(RequestStatus request, boolean blocking, boolean forced, boolean concurrent) {
        if (status != null) {
            return false;
        }
        status = request;
        if (concurrent) {
            notifyAll();
        }
        return true;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /** Drops what the trace session kept of the session, once its retry time is over. */
    public void release() {
        TraceSession session = traceSession;
        if (session != null) {
            session.clear();
        }
    }
}
