package com.soldanor.jms_extender.e;

import java.util.concurrent.ThreadFactory;

/**
 * Daemon threads for the reporting and sampling of a statistics object.
 */
class StatsThreadFactory implements ThreadFactory {

  private final ExtenderStatistics stats;
  private final String binder;

  StatsThreadFactory(ExtenderStatistics stats, String binder) {
    this.stats = stats;
    this.binder = binder;
  }

  @Override
  public Thread newThread(Runnable r) {
    Thread t = new Thread(r, "JMS extender statistics " + binder);
    t.setDaemon(true);
    return t;
  }
}
