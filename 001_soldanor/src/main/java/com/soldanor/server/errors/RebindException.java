package com.soldanor.server.errors;

/** Thrown when a request names a session that is not open (unknown, closed or closing). */
public class RebindException extends Exception {
    private static final long serialVersionUID = 1L;
    private final String sessionId;

    public RebindException(String message, String sessionId) {
        super(message);
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
