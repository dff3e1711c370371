/*
 * Client-side view of a session: tests of connection and transport mode, the binding, factories
 * for listeners and timers, client info, and a RequestHandler for a given subscriber.
 */
package com.soldanor.session.client;

import com.soldanor.d.s.ItemEventCallback;
import com.soldanor.protocol.ProtocolEndpoint;
import com.soldanor.message.BaseItem;
import com.soldanor.session.listener.ListenerOptions;
import com.soldanor.session2.Binding;
import com.soldanor.session2.ScheduledTimer;
import com.soldanor.scheduling.SubscriberHandle;

public interface ClientContext {

    /**
     * An interface field is implicitly public and static, so this single callback object is
     * created once and shared by every implementation.
     */
    final ItemEventCallback sharedState = new ItemEventCallback();

    boolean isConnected();

    boolean isStreaming();

    boolean isPolling();

    boolean isSecureTransport();

    boolean isRecovering();

    Binding getBinding();

    ScheduledTimer createListener(ProtocolEndpoint source, ListenerOptions options);

    BaseItem getClientInfo();

    ScheduledTimer createDefaultTimer();

    ScheduledTimer createTimer(float tick);

    ScheduledTimer createDelayedTimer(long delay, boolean repeat);

    ItemEventCallback getSharedState();

    RequestHandler forSubscriber(SubscriberHandle subscriberHandle);

}
