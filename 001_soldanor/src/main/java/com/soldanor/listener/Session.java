package com.soldanor.listener;

/**
 * The owner of the exchanges of a {@link FrameExchanger}: the exchanger's calls may wait for the
 * connection, so they must not be made while the session's lock is held.
 */
public interface Session {
    /** True while the calling thread holds the session's lock. */
    boolean isLocked();
}
