package com.soldanor.management;

import java.util.concurrent.atomic.AtomicInteger;

/** The running counts of the server that its limits read: the open sessions. */
public final class ServerStatus {
    private static final ServerStatus instance = new ServerStatus();

    private final AtomicInteger currentSessions = new AtomicInteger();

    private ServerStatus() {
    }

    public static ServerStatus getInstance() {
        return instance;
    }

    public int getCurrentSessions() {
        return currentSessions.get();
    }

    public void sessionOpened() {
        currentSessions.incrementAndGet();
    }

    public void sessionClosed() {
        currentSessions.decrementAndGet();
    }
}
