package com.soldanor.protocol;

import com.soldanor.init.Logger;
import com.soldanor.registry.events.EventListener;
import com.soldanor.session.listener.StateView;

/** A filter that a connection is checked against. */
public interface ConnectionFilter {

    /** Whether the connection passes the filter; a filter that sets no condition lets every connection pass. */
    default boolean matches(Connection connection, EventListener listener, CounterRegistry registry,
            StateView state, Logger logger) throws NullPointerException {
        return true;
    }
}
