package com.soldanor.jms_extender.session;

/**
 * A JMS session the extender drives on behalf of its clients.
 */
public interface SessionHandler {

  String getConnectionName();

  String getAdapterName();

  void start();

  /**
   * Called when the session is started, before anything else runs on it.
   */
  void onInit();

  /**
   * Forgets the send times kept to measure the latencies.
   */
  void clearSendTimes();
}
