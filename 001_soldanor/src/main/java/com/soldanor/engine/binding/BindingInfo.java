package com.soldanor.engine.binding;

import com.soldanor.server.ClientInfo;

/**
 * The client side of a session: what the client told of itself, and the stream the session
 * writes to on its current connection.
 */
public class BindingInfo {
    /** The stream of the session on its current connection. */
    public static class Stream {
        private volatile boolean pollingMode;
        private volatile long progress;

        public boolean isPollingMode() {
            return pollingMode;
        }

        public void setPollingMode(boolean pollingMode) {
            this.pollingMode = pollingMode;
        }

        /** The bytes written on the stream so far. */
        public long getProgress() {
            return progress;
        }

        public void addProgress(long bytes) {
            progress += bytes;
        }
    }

    public final Stream stream = new Stream();
    private final ClientInfo clientInfo;
    private volatile boolean notificationPending;

    public BindingInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    /** Whether the session has news that the next connection bound to it must be told first. */
    public boolean needsNotification() {
        return notificationPending;
    }

    public void setNotificationPending(boolean pending) {
        notificationPending = pending;
    }
}
