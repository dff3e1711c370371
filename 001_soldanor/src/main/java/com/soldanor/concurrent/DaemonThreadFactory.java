/*
 * Creates daemon threads, so pool threads left running do not keep the JVM from exiting.
 */
package com.soldanor.concurrent;

import java.util.concurrent.ThreadFactory;

final class DaemonThreadFactory implements ThreadFactory
{
  @Override
  public Thread newThread(Runnable runable)
  {
    Thread t = new Thread(runable, threadName);
    t.setDaemon(true);
    return t;
  }

  private static final String threadName = "";
}
