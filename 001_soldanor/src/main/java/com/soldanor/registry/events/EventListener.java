package com.soldanor.registry.events;

import com.soldanor.session.scheduling.ItemSession;

/** Listens to the events of the subscriptions it is bound to. */
public interface EventListener {

    /** Binds the listener to the events of a subscription's session. */
    void bind(ItemSession source);
}
