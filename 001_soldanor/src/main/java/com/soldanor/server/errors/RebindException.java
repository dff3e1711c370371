package com.soldanor.server.errors;

import com.soldanor.protocol.ProtocolFailureException;

/**
 * Thrown when a request names a session that is not open (unknown, closed or closing): a failure
 * fatal to that session.
 */
public class RebindException extends ProtocolFailureException {
    private static final long serialVersionUID = 1L;

    public RebindException(String message, String sessionId) {
        super(message, sessionId, true);
    }
}
