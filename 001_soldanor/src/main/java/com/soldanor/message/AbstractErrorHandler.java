package com.soldanor.message;

/** The error handler of a session handle. */
class AbstractErrorHandler {
  private final SessionHandle owner;

  private AbstractErrorHandler(SessionHandle owner) {
    this.owner = owner;
  }

  /** A handler of the given class, attached to the handle. */
  static AbstractErrorHandler create(Class<AbstractErrorHandler> type, SessionHandle owner) {
    return type.cast(new AbstractErrorHandler(owner));
  }
}
