/*
 * Checks that MpnDeviceUpdateListener, when a device response arrives, stores the device info in
 * the request context under the id taken from the response, here "dev-7", and keeps the request it
 * was given.
 */
package com.soldanor.message;

import static org.junit.Assert.*;

import com.soldanor.interfaces.metadata.MpnDeviceInfo;
import com.soldanor.mpn.DeviceResponse;
import com.soldanor.mpn.MpnRequest;
import org.junit.Test;

public class MpnDeviceUpdateListenerTest {
  @Test
  public void aRegisteredDeviceIsKeptUnderTheIdTheServiceGaveIt() {
    RequestContext context = new RequestContext();
    MpnDeviceInfo device = new MpnDeviceInfo("Apple", "app", "token");
    MpnDeviceUpdateListener listener = new MpnDeviceUpdateListener(null, context, device);

    listener.onEvent(MpnRequest.create("S1", "1", "origin"), new DeviceResponse("dev-7"));
    assertSame(device, context.devices.get("dev-7"));
    assertEquals("1", listener.getRequest().requestId);
  }
}
