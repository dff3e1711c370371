package com.soldanor.message.listener;

import com.soldanor.mpn.MpnRequest;
import com.soldanor.mpn.Response;
import com.soldanor.session.listener.EventHandler;

/**
 * Listens for the answer of the mobile push notification service to a request of a session, on
 * behalf of the session's event handler; keeps the last answer and the request it answered.
 */
public class ResponseListener {
  protected final EventHandler handler;
  private MpnRequest request;
  private Response response;

  public ResponseListener(EventHandler handler) {
    this.handler = handler;
  }

  public synchronized void onEvent(MpnRequest req, Response event) {
    this.request = req;
    this.response = event;
  }

  public synchronized MpnRequest getRequest() {
    return request;
  }

  public synchronized Response getResponse() {
    return response;
  }

  public EventHandler getHandler() {
    return handler;
  }
}
