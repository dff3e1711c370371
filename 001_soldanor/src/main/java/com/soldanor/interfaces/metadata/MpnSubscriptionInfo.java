package com.soldanor.interfaces.metadata;

/** A subscription that sends mobile push notifications: its device, its format and its trigger. */
public class MpnSubscriptionInfo {
    private final MpnDeviceInfo device;
    private final String notificationFormat;
    private final String trigger;

    public MpnSubscriptionInfo(MpnDeviceInfo device, String notificationFormat, String trigger) {
        this.device = device;
        this.notificationFormat = notificationFormat;
        this.trigger = trigger;
    }

    public MpnDeviceInfo getDevice() {
        return device;
    }

    public String getNotificationFormat() {
        return notificationFormat;
    }

    public String getTrigger() {
        return trigger;
    }
}
