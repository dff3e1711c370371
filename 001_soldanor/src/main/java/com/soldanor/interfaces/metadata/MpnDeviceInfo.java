package com.soldanor.interfaces.metadata;

/** A device that receives mobile push notifications: its platform, its application and its token. */
public class MpnDeviceInfo {
    private final String platform;
    private final String applicationId;
    private final String deviceToken;

    public MpnDeviceInfo(String platform, String applicationId, String deviceToken) {
        this.platform = platform;
        this.applicationId = applicationId;
        this.deviceToken = deviceToken;
    }

    public String getPlatform() {
        return platform;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
