package com.soldanor.message;

/** The pending queue of a session handle. */
class DefaultPendingQueue implements PendingQueue {
  private final SessionHandle owner;

  private DefaultPendingQueue(SessionHandle owner) {
    this.owner = owner;
  }

  /** A queue of the given class, attached to the handle. */
  static DefaultPendingQueue instantiate(Class<DefaultPendingQueue> type, SessionHandle owner) {
    return type.cast(new DefaultPendingQueue(owner));
  }
}
