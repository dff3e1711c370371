package com.soldanor.mpn;

/**
 * Stand-in for outside code: the mobile push notification (MPN) service's answer to the
 * registration of a device, giving the id the service assigned to the device.
 */
public class DeviceResponse extends Response {
  public final String deviceId;

  public DeviceResponse(String deviceId) {
    this.deviceId = deviceId;
  }
}
