/*
 * Declares the callbacks that a stream event consumer receives: named sinks, control messages,
 * connection setup, connection close and state, end, clock ticks and subscription decisions, plus
 * a readiness query. Nothing in this interface fixes the order of calls or the threading.
 */
package com.soldanor.scheduling;

import com.soldanor.core.ConfigException;
import com.soldanor.core.io.Sink;
import com.soldanor.map.AbstractEventBase;
import com.soldanor.data.map.ItemException;
import com.soldanor.map.ItemUpdate;
import com.soldanor.session2.InvalidSessionException;
import com.soldanor.session2.RejectedException;
import com.soldanor.session2.TransportException;
import com.soldanor.session.client.ConnectionControl;
import com.soldanor.session.client.ConnectionInfo;
import com.soldanor.session.client.ProtocolFlags;
import com.soldanor.h.subscription.SubscriptionException2;
import com.soldanor.subscriptions.SubscriptionBuilder;
import com.soldanor.subscriptions.errors.WaitInterruptedException;

public interface StreamEventSink {
    void onNamed(String rights, Sink sheet);

    /**
     * ItemUpdate and AbstractEventBase appear in the throws clause, so these map-package types are
     * throwables, not the data-package ItemUpdate payload.
     */
    void onControl(SubscriptionBuilder message)
            throws SubscriptionException2, TransportException, ConfigException,
        InvalidSessionException, WaitInterruptedException,
            ItemUpdate,
            AbstractEventBase;

    void onConnect(ConnectionControl source, ConnectionInfo url,
                   ProtocolFlags options, Negotiation nego, Long sessionId,
                   boolean freshInvocation)
        throws InvalidSessionException, WaitInterruptedException;

    void onEnd() throws WaitInterruptedException, InvalidSessionException;

    void onConnectionClosed(ConnectionControl port);

    void onConnectionState(ConnectionControl port, boolean success)
        throws RejectedException,
            ConfigException;


    void onTick(long timestamp);

    /**
     * Answers with a boolean for the subscription, given the local, open and timeout flags, and
     * may throw ItemException.
     */
    boolean onSubscribe(StreamSubscription descriptor, boolean local, boolean open, boolean timeout)
            throws ItemException;

    boolean isReady();


}
