/*
 * Ends a session with more than a message: it carries the id of the session, the reason the
 * session closed, and its client-side binding, all set once in the constructor.
 */
package com.soldanor.engine;

import com.soldanor.engine.binding.BindingInfo;
import com.soldanor.engine.session.CloseReason;
import com.soldanor.session.errors.SessionException;

/** Thrown when a session cannot go on: it carries the session, the close reason and its binding. */
public class EngineException extends SessionException {
    private static final long serialVersionUID = 1L;
    private final String sessionId;
    /**
     * Both transient fields are skipped by serialization, so a deserialized copy has a null reason
     * and binding but keeps the session id.
     */
    private final transient CloseReason closeReason;
    private final transient BindingInfo bindingInfo;

    public EngineException(String message, String sessionId, CloseReason closeReason, BindingInfo bindingInfo) {
        super(message);
        this.sessionId = sessionId;
        this.closeReason = closeReason;
        this.bindingInfo = bindingInfo;
    }

    public String getSessionId() {
        return sessionId;
    }

    public CloseReason getCloseReason() {
        return closeReason;
    }

    public BindingInfo getBindingInfo() {
        return bindingInfo;
    }
}
