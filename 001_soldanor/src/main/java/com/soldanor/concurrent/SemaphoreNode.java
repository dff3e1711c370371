/*
 * Link node carrying a semaphore that starts with zero permits, so an acquire blocks until some
 * thread releases. It also holds an atomic mark flag and a volatile last-seen time.
 */
package com.soldanor.concurrent;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

final class SemaphoreNode extends LinkNode
{
  public final Semaphore semaphore = new Semaphore(0);
  private final AtomicBoolean flag = new AtomicBoolean(false);

  public volatile long lastSeen;

  SemaphoreNode()
  {
  }

  public boolean isLinked()
  {
    return next != null;
  }

  public boolean isMarked()
  {
    return flag.get();
  }

  /**
   * Only one caller can flip the flag from false to true; tryUnmark does the reverse.
   */
  public boolean tryMark()
  {
    return flag.compareAndSet(false, true);
  }

  public boolean tryUnmark()
  {
    return flag.compareAndSet(true, false);
  }

  public boolean hasPermit()
  {
    return semaphore.availablePermits() > 0;
  }
}
