package com.soldanor.message;

import com.soldanor.interfaces.metadata.MpnDeviceInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The mobile push notification state of a session's requests: the devices registered, by the id the service gave them. */
class RequestContext {
  final Map<String, MpnDeviceInfo> devices = new ConcurrentHashMap<>();
}
