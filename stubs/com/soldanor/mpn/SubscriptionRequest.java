package com.soldanor.mpn;

/**
 * Stand-in for outside code: a subscription that the mobile push notification (MPN) service keeps
 * for a device, as the service hands it back to be subscribed again: the request and origin it
 * came from and the table it subscribes.
 */
public class SubscriptionRequest {
  public final String requestId;
  public final String origin;
  public final String mode;
  public final String group;
  public final String[] adapter;
  public final int[] selector;
  public final long[] bufferSize;
  public final String schema;
  public final String[] frequency;
  public final String format;
  public final String trigger;

  public SubscriptionRequest(String requestId, String origin, String mode, String group, String[] adapter,
          int[] selector, long[] bufferSize, String schema, String[] frequency, String format, String trigger) {
    this.requestId = requestId;
    this.origin = origin;
    this.mode = mode;
    this.group = group;
    this.adapter = adapter;
    this.selector = selector;
    this.bufferSize = bufferSize;
    this.schema = schema;
    this.frequency = frequency;
    this.format = format;
    this.trigger = trigger;
  }
}
