package com.soldanor.session.cache;

import com.soldanor.d.s.ItemGroup;
import com.soldanor.scheduling.StreamException;
import com.soldanor.subscriptions.Subscription;
import com.soldanor.transport.PendingItem;

/**
 * Subscribes the page of a subscription again once the stream request it waits on is answered,
 * when the cache is enabled: the request is written as a command and handed to the session's
 * dispatcher. The token that opens the command is a protocol token that the first commit does not
 * hold; it stays empty.
 */
class PageCache {

    /** The settings of the cache. */
    static final class Settings {
        final boolean enabled;

        Settings(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /** Where the requests of a session go. */
    interface Dispatcher {
        void dispatch(PendingItem item);
    }

    private static final ItemGroup target = new ItemGroup("");

    private final Settings settings;
    private final Dispatcher dispatcher;

    PageCache(Settings settings, Dispatcher dispatcher) {
        this.settings = settings;
        this.dispatcher = dispatcher;
    }

    /** Loads the page of the subscription once the stream request is answered. */
    void load(StreamException stream, Subscription subscription) {
        PageLoader loader = new PageLoader(this, stream, subscription);
        stream.whenDone(loader::onResponse);
    }

    Dispatcher getDispatcher() {
        return dispatcher;
    }

    static Settings settingsOf(PageCache cache) {
        return cache.settings;
    }

    static ItemGroup getTarget() {
        return target;
    }
}
