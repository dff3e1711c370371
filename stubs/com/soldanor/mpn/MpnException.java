package com.soldanor.mpn;

/**
 * Stand-in for outside code: the mobile push notification (MPN) service's refusal of a request of a
 * session, with the service's message.
 */
public class MpnException extends Exception {
  private static final long serialVersionUID = 1L;

  public MpnException(String message) {
    super(message);
  }
}
