/*
 * Adapts a polling subscriber to the request handler interface: its messages, acknowledgement
 * frames and opens go straight to the subscriber handle. Each request that would need a stream of
 * the session's own throws an exception whose message is built by refusal. Interrupted waits and
 * transport failures from the handle are rethrown as the session or item exceptions these methods
 * declare. The request context names the session after the subscriber and logs through the
 * package's provider, and notifyLost writes its warnings through that same context.
 */
package com.soldanor.dispatch;

import com.soldanor.core.ConfigException;
import com.soldanor.core.TextLine;
import com.soldanor.data.map.ItemException;
import com.soldanor.h.subscription.SubscriptionException2;
import com.soldanor.h.subscription.SubscriptionGroup;
import com.soldanor.kernel.logging.Logger;
import com.soldanor.kernel.logging.LoggerProvider;
import com.soldanor.map.AbstractEventBase;
import com.soldanor.map.AbstractStatusBase;
import com.soldanor.map.ItemUpdate;
import com.soldanor.scheduling.StreamException;
import com.soldanor.scheduling.SubscriberHandle;
import com.soldanor.session.client.RequestContext;
import com.soldanor.session.client.RequestHandler;
import com.soldanor.session.listener.SessionCallbacks;
import com.soldanor.session.listener.SessionException;
import com.soldanor.session2.InvalidSessionException;
import com.soldanor.session2.TransportException;
import com.soldanor.subscriptions.AckMessage;
import com.soldanor.subscriptions.ControlCommand;
import com.soldanor.subscriptions.ErrorCodes;
import com.soldanor.subscriptions.SubscriptionBuilder;
import com.soldanor.subscriptions.SubscriptionRequest;
import com.soldanor.subscriptions.errors.RequestException;
import com.soldanor.subscriptions.errors.SequenceException;
import com.soldanor.subscriptions.errors.WaitInterruptedException;

/**
 * The request handler that a polling session ({@link SessionSpec}) gives a subscriber: the
 * subscriber's messages, acknowledgements and opens go to the subscriber itself; a polling session
 * has no stream of its own, so what needs one (a transport, a bound address, forwarded messages) is
 * refused.
 */
class SubscriberRequestHandler implements RequestHandler {

    /**
     * Static, so one provider serves every handler; both the context's logger and the loss
     * warnings come from it.
     */
    private static final LoggerProvider loggers = Logger.getProvider("com.soldanor.dispatch");

    private final SubscriberHandle subscriber;

    /**
     * Built once per handler and returned by getContext, so callers always get the same instance;
     * it reads the subscriber field only when called, after the constructor has set it.
     */
    private final RequestContext context = new RequestContext() {
        @Override
        public String getSessionId() {
            return subscriber.getName();
        }

        @Override
        public Logger getLogger() {
            // No logger is cached here; each call asks the provider again.
            return loggers.getLogger(null);
        }
    };

    SubscriberRequestHandler(SubscriberHandle subscriber) {
        this.subscriber = subscriber;
    }

    /**
     * Builds every refusal text; for a subscriber named s1, refusal("a batch") gives "a batch is
     * not served by the polling session s1".
     */
    private String refusal(String what) {
        return what + " is not served by the polling session " + subscriber.getName();
    }

    /**
     * A polling session has no transport, so callers get a checked SessionException instead of a
     * result.
     */
    @Override
    public SessionCallbacks getTransport() throws SessionException {
        throw new SessionException(refusal("a transport"));
    }

    @Override
    public SubscriberHandle getSubscriber() {
        return subscriber;
    }

    /**
     * Control builders are queued on the subscriber, while dispatch hands its builder to
     * sendMessage.
     */
    @Override
    public void sendControl(SubscriptionBuilder rp) throws SubscriptionException2, InvalidSessionException {
        subscriber.queueMessage(rp);
    }

    @Override
    public void dispatch(SubscriptionBuilder command) throws SequenceException, SubscriptionException2,
            RequestException, ConfigException, InvalidSessionException, SessionException, ItemUpdate,
            AbstractEventBase {
        try {
            subscriber.sendMessage(command);
        } catch (TransportException | WaitInterruptedException e) {
            throw new SessionException(e.getMessage());
        }
    }

    @Override
    public void handleCommand(ControlCommand control) throws InvalidSessionException, ItemException {
        throw new ItemException(refusal("a control command"));
    }

    @Override
    public void handleAck(AckMessage message) throws InvalidSessionException, ItemException {
        try {
            subscriber.sendFrame(message);
        } catch (WaitInterruptedException e) {
            throw new ItemException(e.getMessage());
        }
    }

    /**
     * Shared by the three open methods; only openSession passes forced as true, and the handle's
     * StreamException result is returned as it is.
     */
    private StreamException open(SubscriptionRequest rp, boolean forced)
            throws InvalidSessionException, ItemException, AbstractStatusBase {
        try {
            return subscriber.open(rp, forced);
        } catch (WaitInterruptedException e) {
            throw new ItemException(e.getMessage());
        }
    }

    @Override
    public StreamException openStream(SubscriptionRequest rp)
            throws InvalidSessionException, ItemException, AbstractStatusBase {
        return open(rp, false);
    }

    @Override
    public StreamException openSession(SubscriptionRequest rp)
            throws InvalidSessionException, SessionException, ItemException, AbstractStatusBase {
        // a new session takes the subscriber over
        return open(rp, true);
    }

    @Override
    public StreamException openSubscription(SubscriptionRequest rp)
            throws InvalidSessionException, ItemException, AbstractStatusBase {
        return open(rp, false);
    }

    /**
     * From here on, refusals throw the unchecked UnsupportedOperationException, so they do not
     * appear in the throws clauses, unlike those of getTransport and handleCommand.
     */
    @Override
    public void sendRequest(SubscriptionGroup subscription, SubscriptionBuilder builder, ErrorCodes multiplex) {
        throw new UnsupportedOperationException(refusal("a multiplexed request"));
    }

    @Override
    public void enqueue(ErrorCodes task) {
        throw new UnsupportedOperationException(refusal("a queued task"));
    }

    @Override
    public void bindAddress(String host, int port) {
        throw new UnsupportedOperationException(refusal("binding an address"));
    }

    @Override
    public void connectTo(String host, int port, ErrorCodes job) {
        throw new UnsupportedOperationException(refusal("a connection"));
    }

    @Override
    public void reconnectTo(String host, int port, ErrorCodes job) {
        throw new UnsupportedOperationException(refusal("a reconnection"));
    }

    @Override
    public void handleBatch(TextLine contents) {
        throw new UnsupportedOperationException(refusal("a batch"));
    }

    @Override
    public void removeHost(String host) {
        throw new UnsupportedOperationException(refusal("removing a host"));
    }

    @Override
    public RequestContext getContext() {
        return context;
    }

    @Override
    public StreamException submit(com.soldanor.data.ItemUpdate update) throws com.soldanor.session.SubscriptionException {
        // Both submit forms refuse with the checked SubscriptionException of the session package,
        // not the one used by sendControl.
        throw new com.soldanor.session.SubscriptionException(refusal("forwarding a message"));
    }

    @Override
    public StreamException submitSequenced(com.soldanor.data.ItemUpdate update)
            throws com.soldanor.session.SubscriptionException {
        throw new com.soldanor.session.SubscriptionException(refusal("forwarding a message"));
    }

    @Override
    public void notifyLost(String item, int sequence, ErrorCodes code) {
        // Only logs and resends nothing; for item A, sequence 7 and subscriber s1, the warning
        // reads "messages of A up to 7 lost (code) in s1".
        context.getLogger().warn("messages of " + item + " up to " + sequence + " lost (" + code + ") in "
                + subscriber.getName());
    }
}
