package com.soldanor.scheduling;

/**
 * A section of a queue's work that one thread at a time may be in; subclasses give the lock.
 * A section may be nested in a parent section (null for none).
 */
abstract class LockSectionBase {

  final Queue queue;
  final LockSectionBase parent;

  protected LockSectionBase(Queue queue, LockSectionBase parent) {
    this.queue = queue;
    this.parent = parent;
  }

  protected abstract void lock();

  protected abstract void unlock();

  protected abstract boolean tryLock();

  protected abstract void releaseLock();
}
