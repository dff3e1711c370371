package com.soldanor.http;

import com.soldanor.common.logging.Logger2;
import com.soldanor.http.session.HttpResponse;
import com.soldanor.session.ClientSession;
import com.soldanor.util.listener.ListenerConfig;

/** Whether a served response gets the listener's caching and compression treatment. */
public final class Conditions {
    private Conditions() {
    }

    /** True for a successful response with a body on a listener that has a configuration. */
    public static boolean matches(ClientSession session, ListenerConfig config, HttpResponse response, Logger2 logger) {
        boolean ok = config != null && response.getHeaders().getStatus() == 200 && response.getBodyLength() > 0;
        if (!ok && logger.isDebugEnabled()) {
            logger.debug("No caching or compression for " + session.getConnection().getPath());
        }
        return ok;
    }
}
