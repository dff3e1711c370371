/*
 * Operations on one client connection: identity and liveness queries, activity and byte counters,
 * configuration, limits, retries, heartbeats and deadlines, sending and flushing, socket binding
 * and registration of RetryHandler subscriptions. Only scheduleRetry, reset, flush and
 * submitRequest declare StateException.
 */
package com.soldanor.session.client;

import com.soldanor.core.ConfigException;
import com.soldanor.session2.Binding;
import com.soldanor.session2.EndReason;
import com.soldanor.session2.RejectedException;
import com.soldanor.core.errors.StateException;

import java.io.IOException;
import java.net.Socket;

public interface ConnectionControl {

    Integer getSessionId();

    boolean isOpen();

    boolean isAlive();

    void closeQuietly();

    long getLastActivity();

    void applyConfig(RejectedException config);

    void setLimit(EndReason limit);

    void scheduleRetry(long delay) throws StateException;

    long acknowledge(long objId);

    void handleIoError(IOException ex);

    void reportError(Throwable t);

    void reset() throws StateException;

    long getBytesSent();

    long skipBytes(long originError);

    boolean isReadyFor(int SubscriptionExpiryAction);

    boolean isWaiting(int inactivityDataLossBytes);

    void setSequence(long sequence);

    void startHeartbeat();

    long extendDeadline(long millis);

    void flush() throws StateException;

    void submitRequest(Binding request) throws StateException;

    void sendMessage(ConfigException message);

    boolean bindSocket(Socket socket);

    /**
     * Adding and removing subscriptions take a RetryHandler, whose callbacks cover start, retries,
     * delays, giving up, I/O errors and other failures.
     */
    boolean addSubscription(RetryHandler handler);

    boolean isConnected();

    boolean removeSubscription(RetryHandler handler);

}
