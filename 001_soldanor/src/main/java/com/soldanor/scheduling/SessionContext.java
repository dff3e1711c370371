package com.soldanor.scheduling;

/**
 * The scheduling side of a session: its name, its status (guarded by its own lock), its settings
 * (the server address and the bandwidth, whose frequency is the session's rate) and the total
 * rate the session registered while open.
 */
public class SessionContext {

    /** The status of a session: open, or closed with a code; {@code update} wakes its waiters. */
    public static class Status {
        private boolean open;
        private boolean closed;
        private int code;

        public synchronized boolean isOpen() {
            return open;
        }

        public synchronized boolean isClosed() {
            return closed;
        }

        public synchronized int getCode() {
            return code;
        }

        public synchronized void setOpen(boolean open) {
            this.open = open;
        }

        public synchronized void close(int code) {
            this.open = false;
            this.closed = true;
            this.code = code;
        }

        /** Records a change of the session and wakes the threads waiting on the status (all of them if forced). */
        public synchronized void update(boolean force) {
            if (force) {
                notifyAll();
            } else {
                notify();
            }
        }
    }

    /** The bandwidth of a session, as the frequency (updates a second) it may send at. */
    public static class Bandwidth {
        private volatile float frequency;

        public Bandwidth(float frequency) {
            this.frequency = frequency;
        }

        public float getFrequency() {
            return frequency;
        }

        public void setFrequency(float frequency) {
            this.frequency = frequency;
        }
    }

    /** The settings of a session: the address of its server and its bandwidth. */
    public static class Settings {
        private final String serverAddress;
        private final Bandwidth bandwidth;

        public Settings(String serverAddress, Bandwidth bandwidth) {
            this.serverAddress = serverAddress;
            this.bandwidth = bandwidth;
        }

        public String getServerAddress() {
            return serverAddress;
        }

        public Bandwidth getBandwidth() {
            return bandwidth;
        }
    }

    private final String sessionName;
    private final Status status = new Status();
    private final Settings settings;
    private double registeredRate;

    public SessionContext(String sessionName, Settings settings) {
        this.sessionName = sessionName;
        this.settings = settings;
    }

    static Status getStatus(SessionContext context) {
        return context.status;
    }

    static Settings getSettings(SessionContext context) {
        return context.settings;
    }

    public Status getStatus() {
        return status;
    }

    public String getSessionName() {
        return sessionName;
    }

    /** Adds the rate of the session, now open at that frequency, to its registered total. */
    public synchronized void registerRate(float frequency) {
        registeredRate += frequency;
    }

    /** Takes back a rate the session registered. */
    public synchronized void unregisterRate(float frequency) {
        registeredRate -= frequency;
    }

    public synchronized double getRegisteredRate() {
        return registeredRate;
    }
}
