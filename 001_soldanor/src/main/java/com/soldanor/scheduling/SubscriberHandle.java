/*
 * Interface for one subscriber. A subscriber names itself; sends, queues and frames messages;
 * opens and attaches subscription requests; keeps scheduled-timer listeners; binds sockets; and
 * closes with a message. It reaches the client side through getClientContext. attach takes a
 * RequestHandler, the type that ClientContext.forSubscriber returns for a handle.
 */
package com.soldanor.scheduling;

import com.soldanor.core.ConfigException;
import com.soldanor.core.io.Sink;
import com.soldanor.map.AbstractEventBase;
import com.soldanor.map.AbstractStatusBase;
import com.soldanor.map.ItemUpdate;
import com.soldanor.session2.InvalidSessionException;
import com.soldanor.session2.ScheduledTimer;
import com.soldanor.session2.TransportException;
import com.soldanor.session.client.ClientContext;
import com.soldanor.session.client.RequestHandler;
import com.soldanor.h.subscription.SubscriptionException2;
import com.soldanor.subscriptions.AckMessage;
import com.soldanor.subscriptions.SubscriptionBuilder;
import com.soldanor.subscriptions.SubscriptionRequest;
import com.soldanor.subscriptions.errors.SequenceException;
import com.soldanor.subscriptions.errors.WaitInterruptedException;

import java.net.Socket;

public interface SubscriberHandle {


     String getName();

   void sendMessage(SubscriptionBuilder command)
     throws SubscriptionException2, TransportException,
            ConfigException,
    InvalidSessionException, WaitInterruptedException,
            ItemUpdate,
            AbstractEventBase;

     void attach(SubscriptionRequest request, Long newSequence, boolean refresh, RequestHandler requestHandler) throws SequenceException;

    /**
     * Returns a StreamException, which is a pending result rather than a thrown error; callers
     * attach completion and failure callbacks to it, as StreamOpener does.
     */
    StreamException open(SubscriptionRequest request, boolean forced)
        throws InvalidSessionException, WaitInterruptedException,
        AbstractStatusBase;

    void addListener(ScheduledTimer listener);

    void removeListener(ScheduledTimer l);

    void handleRequest(RequestPacket packet)
        throws InvalidSessionException, WaitInterruptedException
          ;

    void sendFrame(AckMessage message)
      throws InvalidSessionException, WaitInterruptedException;

    boolean bindSocket(ScheduledTimer listener, Socket socket);

    /**
     * Takes the same SubscriptionBuilder as sendMessage but declares a much narrower set of
     * checked exceptions.
     */
    void queueMessage( SubscriptionBuilder message) throws SubscriptionException2, InvalidSessionException;

    void close(String message)    throws InvalidSessionException;

    Sink getSink();

    ClientContext getClientContext();
}
