/*
 * Response listener that first lets its base class handle a device event. It then records the
 * stored device info in the owning RequestContext's devices map, keyed by the device id carried in
 * the response.
 */
package com.soldanor.message;

import com.soldanor.interfaces.metadata.MpnDeviceInfo;
import com.soldanor.session.listener.EventHandler;
import com.soldanor.message.listener.ResponseListener;
import com.soldanor.mpn.DeviceResponse;
import com.soldanor.mpn.MpnRequest;
import com.soldanor.mpn.Response;

final class MpnDeviceUpdateListener extends ResponseListener {

  final RequestContext owner;
  final MpnDeviceInfo deviceInfo;

  MpnDeviceUpdateListener(EventHandler handler, RequestContext owner, MpnDeviceInfo deviceInfo) {
    super(handler);
    this.owner = owner;
    this.deviceInfo = deviceInfo;
  }

  @Override
  public void onEvent(MpnRequest req, Response event) {
    super.onEvent(req, event);

    // Any event that is not a DeviceResponse throws ClassCastException here, after the base
    // handler has already run.
    DeviceResponse registerEvent = (DeviceResponse) event;
    this.owner.devices.put(registerEvent.deviceId, this.deviceInfo);
  }
};
