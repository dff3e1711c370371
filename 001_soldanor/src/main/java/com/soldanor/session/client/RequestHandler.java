/*
 * Handles requests for one subscriber of a client session. It sends and dispatches control
 * commands, handles commands and acknowledgements, and opens streams, sessions and subscriptions
 * as pending StreamException results. It also routes requests and tasks, manages hosts and
 * forwards session messages to a provider. ClientContext.forSubscriber returns one for a
 * SubscriberHandle, getSubscriber leads back to a handle, and SubscriberHandle.attach takes one,
 * so the three types refer to each other.
 */
package com.soldanor.session.client;

import com.soldanor.core.ConfigException;
import com.soldanor.core.TextLine;
import com.soldanor.map.AbstractEventBase;
import com.soldanor.map.AbstractStatusBase;
import com.soldanor.data.map.ItemException;
import com.soldanor.map.ItemUpdate;
import com.soldanor.session.listener.SessionCallbacks;
import com.soldanor.session.listener.SessionException;
import com.soldanor.session2.InvalidSessionException;
import com.soldanor.scheduling.StreamException;
import com.soldanor.scheduling.SubscriberHandle;
import com.soldanor.h.subscription.SubscriptionException2;
import com.soldanor.h.subscription.SubscriptionGroup;
import com.soldanor.subscriptions.AckMessage;
import com.soldanor.subscriptions.ControlCommand;
import com.soldanor.subscriptions.ErrorCodes;
import com.soldanor.subscriptions.SubscriptionBuilder;
import com.soldanor.subscriptions.SubscriptionRequest;
import com.soldanor.subscriptions.errors.RequestException;
import com.soldanor.subscriptions.errors.SequenceException;

public interface RequestHandler {


    SessionCallbacks getTransport() throws SessionException;

    SubscriberHandle getSubscriber();

    void sendControl(SubscriptionBuilder rp)
        throws SubscriptionException2, InvalidSessionException;


    /**
     * The map-package ItemUpdate imported here is thrown like AbstractEventBase. submit and
     * submitSequenced name the data-package ItemUpdate in full, since the simple name already
     * refers to that thrown type.
     */
    void dispatch( SubscriptionBuilder command )
        throws SequenceException,
            SubscriptionException2, RequestException,
            ConfigException, InvalidSessionException,
            SessionException,
    ItemUpdate,
            AbstractEventBase;


    void handleCommand(ControlCommand control)
        throws InvalidSessionException, ItemException;

    void handleAck(AckMessage message)
        throws InvalidSessionException, ItemException;


    /**
     * The three open methods share one shape: each takes a SubscriptionRequest and returns a
     * pending StreamException, and only openSession also declares SessionException.
     */
    StreamException openStream(SubscriptionRequest rp)
        throws InvalidSessionException, ItemException,
            AbstractStatusBase;

    StreamException openSession(SubscriptionRequest rp)
        throws InvalidSessionException, SessionException, ItemException,
            AbstractStatusBase;


    StreamException openSubscription(SubscriptionRequest rp)
        throws InvalidSessionException, ItemException,
            AbstractStatusBase;

    /**
     * sendRequest, enqueue, connectTo and reconnectTo each take an ErrorCodes object as their task
     * or job argument and declare no checked exceptions.
     */
    void sendRequest(SubscriptionGroup subscription, SubscriptionBuilder builder, ErrorCodes multiplex )
    ;

    void enqueue(ErrorCodes task)
        ;

    void bindAddress(String host, int port)
            ;

    void connectTo(String host, int port, ErrorCodes job)
        ;

    void reconnectTo(String host, int port, ErrorCodes job);

    void handleBatch(TextLine contents);

    void removeHost(String host);

    /** The session this handler serves. */
    RequestContext getContext();

    /** Forwards a message of the session to its provider, without an acknowledgement to the client. */
    StreamException submit(com.soldanor.data.ItemUpdate update) throws com.soldanor.session.SubscriptionException;

    /** Forwards a numbered message of the session to its provider, acknowledging its outcome to the client. */
    StreamException submitSequenced(com.soldanor.data.ItemUpdate update) throws com.soldanor.session.SubscriptionException;

    /** Tells the client that messages of a sequence, up to the given number, were lost. */
    void notifyLost(String item, int sequence, ErrorCodes code);

}
