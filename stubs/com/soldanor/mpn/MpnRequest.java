package com.soldanor.mpn;

/**
 * Stand-in for outside code: a request to the mobile push notification (MPN) service, which is a
 * service outside this program. It carries the session, the request id and the origin it came from.
 */
public class MpnRequest {
  public final String sessionId;
  public final String requestId;
  public final String origin;

  public MpnRequest(String sessionId, String requestId, String origin) {
    this.sessionId = sessionId;
    this.requestId = requestId;
    this.origin = origin;
  }

  public static MpnRequest create(String sessionId, String requestId, String origin) {
    return new MpnRequest(sessionId, requestId, origin);
  }
}
