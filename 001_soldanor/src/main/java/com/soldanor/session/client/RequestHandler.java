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


    StreamException openStream(SubscriptionRequest rp)
        throws InvalidSessionException, ItemException,
            AbstractStatusBase;

    StreamException openSession(SubscriptionRequest rp)
        throws InvalidSessionException, SessionException, ItemException,
            AbstractStatusBase;


    StreamException openSubscription(SubscriptionRequest rp)
        throws InvalidSessionException, ItemException,
            AbstractStatusBase;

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

}
