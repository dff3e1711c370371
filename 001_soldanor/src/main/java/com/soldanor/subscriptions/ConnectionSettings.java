package com.soldanor.subscriptions;

/**
 * The settings of a client connection that rule the flow of its subscriptions: whether pressure
 * control applies to the connection and to its subscriptions, the offset of the first buffer,
 * the requested window and time-out (null when not requested), and whether it is sticky.
 */
public class ConnectionSettings {

    private final boolean pressureControlEnabled;
    private final boolean subscriptionPressureEnabled;
    private final long firstBufferOffset;
    private final Long pressureWindow;
    private final Long pressureTimeout;
    private final boolean sticky;

    public ConnectionSettings(boolean pressureControlEnabled, boolean subscriptionPressureEnabled, long firstBufferOffset,
            Long pressureWindow, Long pressureTimeout, boolean sticky) {
        this.pressureControlEnabled = pressureControlEnabled;
        this.subscriptionPressureEnabled = subscriptionPressureEnabled;
        this.firstBufferOffset = firstBufferOffset;
        this.pressureWindow = pressureWindow;
        this.pressureTimeout = pressureTimeout;
        this.sticky = sticky;
    }

    public boolean isPressureControlEnabled() {
        return pressureControlEnabled;
    }

    public boolean isSubscriptionPressureEnabled() {
        return subscriptionPressureEnabled;
    }

    public long getFirstBufferOffset() {
        return firstBufferOffset;
    }

    public Long getPressureWindow() {
        return pressureWindow;
    }

    public Long getPressureTimeout() {
        return pressureTimeout;
    }

    public boolean isSticky() {
        return sticky;
    }

    /** The requested window and time-out, in this order; -1 for one not requested. */
    public long[] getTimeouts() {
        return new long[] { pressureWindow == null ? -1 : pressureWindow, pressureTimeout == null ? -1 : pressureTimeout };
    }
}
