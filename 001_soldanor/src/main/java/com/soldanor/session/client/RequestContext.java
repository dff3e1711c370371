package com.soldanor.session.client;

import com.soldanor.kernel.logging.Logger;

/** The session a request handler serves: its id and its logger. */
public interface RequestContext {

    String getSessionId();

    Logger getLogger();
}
