package com.soldanor.listener;

import com.soldanor.core.listeners.ListenerGroup;
import com.soldanor.init.Logger2;
import com.soldanor.scheduler.ConnectionHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the load of a listener and tells its accept loop when to refuse new connections: when
 * the listener holds its configured most connections, or when a pool that its connections need
 * (the TLS handshake pool) is busy. It is enabled only when the listener has such a limit or pool.
 */
public class SessionManager {
    private static volatile Logger2 log = Logger2.getLogger(SessionManager.class.getName());

    private final Settings settings;
    private final Logger2 logger;
    private final List<ConnectionHost> hosts = new CopyOnWriteArrayList<>();
    private final List<ListenerGroup> groups = new CopyOnWriteArrayList<>();
    private volatile boolean active;
    private volatile int load;

    public SessionManager(Settings settings, Logger2 logger) {
        this.settings = settings;
        this.logger = logger != null ? logger : log;
    }

    /** Sets the log of the managers. */
    public static void configure(Logger2 logger) {
        if (logger != null) {
            log = logger;
        }
    }

    public void activate() {
        active = true;
    }

    public void attachHost(ConnectionHost host) {
        hosts.add(host);
    }

    public ListenerGroup createGroup(ListenerAdapter listener, ConnectionHost host) {
        return new ListenerGroup(listener, host);
    }

    public void attachGroup(ListenerGroup group) {
        groups.add(group);
    }

    public boolean isEnabled() {
        return active && (settings.maxConnections > 0 || !hosts.isEmpty());
    }

    public boolean isLimitReached() {
        if (settings.maxConnections > 0 && load >= settings.maxConnections) {
            return true;
        }
        for (ConnectionHost host : hosts) {
            if (host.isBusy()) {
                return true;
            }
        }
        return false;
    }

    /** Notes the load of the listener after an event of its accept loop. */
    public void update(String event, int load) {
        if (logger.isDebugEnabled() && load != this.load) {
            logger.debug(event + " " + load);
        }
        this.load = load;
    }

    public int getLoad() {
        return load;
    }
}
