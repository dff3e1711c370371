/*
 * Session object that builds its error handler, listener registry and pending queue in the
 * constructor, passing itself to each. It also keeps a reconnect flag that same-package code reads
 * through static accessors.
 */
package com.soldanor.message;

public class SessionHandle extends SessionBase {
  private final boolean reconnect;
  private final AbstractErrorHandler keyStore;
  private final ListenerRegistry listenerRegistry;
  private final PendingQueue pending;

  public SessionHandle(boolean reconnect) {
    // The helpers receive this before reconnect is assigned, so any read of reconnect during their
    // creation would see false.
    this.keyStore = AbstractErrorHandler.create(AbstractErrorHandler.class, this);
    this.listenerRegistry = ListenerRegistry.create(ListenerRegistry.class, this);
    this.pending = DefaultPendingQueue.instantiate(DefaultPendingQueue.class, this);
    this.reconnect = reconnect;
  }

  @Override
  protected PendingQueue getPendingQueue() {
    return this.pending;
  }

  /**
   * The handle is passed explicitly, giving code in the same package read access to the private
   * fields.
   */
  static boolean isReconnect(SessionHandle handle) {
    return handle.reconnect;
  }

  static AbstractErrorHandler getKeyStore(SessionHandle handle) {
    return handle.keyStore;
  }

  static ListenerRegistry getListenerRegistry(SessionHandle handle) {
    return handle.listenerRegistry;
  }
}
