package com.soldanor.session.scheduling;

/** The state of a client's connection: still connecting, or connected. */
public interface ConnectionState {
    boolean isConnecting();
}
