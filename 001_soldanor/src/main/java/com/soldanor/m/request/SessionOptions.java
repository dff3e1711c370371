package com.soldanor.m.request;

/**
 * What a session request asks for its session: polling or streaming, the idle time (how long the
 * session is kept after the client's last request while no connection is bound) and the keepalive.
 * A restricted session is one that the metadata limits (e.g. in frequency).
 */
public class SessionOptions {
    private final boolean polling;
    private final Long idleMillis;
    private final Long keepaliveMillis;
    private final boolean restricted;

    public SessionOptions(boolean polling, Long idleMillis, Long keepaliveMillis, boolean restricted) {
        this.polling = polling;
        this.idleMillis = idleMillis;
        this.keepaliveMillis = keepaliveMillis;
        this.restricted = restricted;
    }

    public boolean isPolling() {
        return polling;
    }

    /** The idle time asked for, or null. */
    public Long getIdleMillis() {
        return idleMillis;
    }

    /** The keepalive asked for, or null. */
    public Long getKeepaliveMillis() {
        return keepaliveMillis;
    }

    public boolean isRestricted() {
        return restricted;
    }
}
