package com.soldanor.jms_extender.session;

/**
 * Start of a session handler: initialises it, then brings up the subscriptions already made.
 */
class SessionStartTask implements Runnable {
  private final JmsSessionHandler handler;

  SessionStartTask(JmsSessionHandler handler) {
    this.handler = handler;
  }

  @Override
  public void run() {
    handler.onInit();
    handler.scheduleSync();
  }
}
