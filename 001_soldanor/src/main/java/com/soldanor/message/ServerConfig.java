package com.soldanor.message;

import com.soldanor.registry.Rethrowable;
import com.soldanor.registry.SingletonHolder;

import java.util.regex.Pattern;

/** The settings of the subscription registry, as a singleton of the server's registry. */
public class ServerConfig extends SingletonHolder {

    /** The prefix of the names given to the subscriptions that a request does not name. */
    public volatile String itemFactorySettings = "S";
    /** The names of the subscriptions that may be created on demand; null for none. */
    public volatile Pattern itemFactoryOptions;
    /** Whether subscriptions may be created on demand. */
    public volatile boolean allowDynamicItems;
    /** The time (ms) after which the records of a subscription run to its end are dropped. */
    public volatile long retryDelay = 60000;
    /** The time (ms) added to the delay of an unsubscription that asks for one. */
    public volatile long unsubscribeExtraDelay;
    /** The delay (ms) of a plain unsubscription; 0 for none. */
    public volatile long defaultUnsubscribeDelay;
    /** The time-out (ms) of the flow of a subscription, where none is configured. */
    public volatile long defaultTimeout = 5000;

    public ServerConfig() throws Rethrowable {
        super(ServerConfig.class.getName());
    }
}
