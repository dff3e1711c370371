/*
 * Logs each session as it opens, at debug level with its client request's name and info map, and
 * as it closes, at info level with the close reason.
 */
package com.soldanor.m.request;

import com.soldanor.engine.session.CloseReason;
import com.soldanor.engine.session.SessionHooks;
import com.soldanor.engine.session.SessionRecord;
import com.soldanor.init.Logger2;

import java.util.Map;

/** Logs the sessions that open and close. */
class SessionHook implements SessionHooks.Hook {
    private static final Logger2 log = Logger2.getLogger(SessionHook.class.getName());

    @Override
    public void onOpen(SessionRecord record, Map info) {
        // The check skips building the message, which turns the whole info map into text, when
        // debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("opening a session for " + record.getClientRequest().getName() + " " + info);
        }
    }

    @Override
    public void onClose(SessionRecord record, CloseReason reason) {
        log.info("session " + record.getId() + " closed: " + reason);
    }
}
