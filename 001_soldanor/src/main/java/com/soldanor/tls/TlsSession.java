package com.soldanor.tls;

/**
 * The state that the driver of a TLS handshake keeps for the {@link TlsChannel}: the selection
 * operations to wait for, and whether a step was deferred to the next call.
 */
public interface TlsSession {
    boolean isDeferred();

    void setDeferred(boolean deferred);

    int getInterestOps();

    void setInterestOps(int ops);
}
