package com.soldanor.registry;

/**
 * The context in which the registry's singletons are made: a singleton belongs to the context it
 * was made in, and can be asked for only from that context.
 */
public class ConnectionContext {
    private final String name;

    public ConnectionContext(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    private static volatile com.soldanor.dataprovider.EventSink eventSink;
    private static volatile com.soldanor.dataprovider.SnapshotListener snapshotListener;

    /** Sets who is told that the edition details changed (the edition item's sink); null for none. */
    public static void setEventSink(com.soldanor.dataprovider.EventSink sink) {
        eventSink = sink;
    }

    public static com.soldanor.dataprovider.EventSink getEventSink() {
        return eventSink;
    }

    /** Sets who is told that the client libraries changed; null for none. */
    public static void setSnapshotListener(com.soldanor.dataprovider.SnapshotListener listener) {
        snapshotListener = listener;
    }

    public static com.soldanor.dataprovider.SnapshotListener getSnapshotListener() {
        return snapshotListener;
    }

    private volatile boolean enabled = true;
    private volatile boolean pushDisabled;
    private volatile boolean retryEnabled = true;

    /** Whether the services of this context are enabled (they are unless turned off). */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether pushing data to the sessions of this context is turned off. */
    public boolean isPushDisabled() {
        return pushDisabled;
    }

    public void setPushDisabled(boolean pushDisabled) {
        this.pushDisabled = pushDisabled;
    }

    /** Whether the sessions of this context may recover a lost stream. */
    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }
}
