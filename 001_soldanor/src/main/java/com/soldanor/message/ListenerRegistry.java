package com.soldanor.message;

/** The registry of the listeners of a session handle. */
class ListenerRegistry {
  private final SessionHandle owner;

  private ListenerRegistry(SessionHandle owner) {
    this.owner = owner;
  }

  /** A registry of the given class, attached to the handle. */
  static ListenerRegistry create(Class<ListenerRegistry> type, SessionHandle owner) {
    return type.cast(new ListenerRegistry(owner));
  }
}
