package com.soldanor.message;

/** The base of a session's handle: a handle gives the queue of the session's pending requests. */
public abstract class SessionBase {

  protected abstract PendingQueue getPendingQueue();
}
