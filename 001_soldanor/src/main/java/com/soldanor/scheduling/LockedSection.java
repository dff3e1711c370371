/*
 * Backs the base section's lock operations with one fair reentrant lock, so waiting threads
 * acquire it in arrival order.
 */
package com.soldanor.scheduling;

import java.util.concurrent.locks.ReentrantLock;

class LockedSection extends LockSectionBase {

  /**
   * The owning queue.
   */
  final Queue owner;
  
  /**
   * The fair lock backing this section.
   */
  private final ReentrantLock reentrantLock = new ReentrantLock(true);

  // CONSTRUCTORS
  
  private LockedSection(Queue owner) {
    super(owner, null);
    this.owner = owner;
  }

  @Override
  protected void lock() {
    reentrantLock.lock();
  }

  @Override
  protected void unlock() {
    reentrantLock.unlock();
  }
  
  @Override
  protected boolean tryLock() {
    return reentrantLock.tryLock();
  }

  @Override
  protected void releaseLock() {
    // Same release as unlock; the calling thread must hold the lock, or ReentrantLock throws
    // IllegalMonitorStateException.
    reentrantLock.unlock();
  }
}
