package com.soldanor.protocol;

/**
 * Thrown when a session request fails in a way the client is told with a failure answer: a code
 * when there is one, else whether the failure is fatal to the session. It names the session.
 */
public class ProtocolFailureException extends Exception {
    private static final long serialVersionUID = 1L;
    private final ErrorCode code;
    private final boolean fatal;
    private final String sessionId;

    public ProtocolFailureException(ErrorCode code, String message, String sessionId) {
        super(message);
        this.code = code;
        this.fatal = true;
        this.sessionId = sessionId;
    }

    public ProtocolFailureException(String message, String sessionId, boolean fatal) {
        super(message);
        this.code = null;
        this.fatal = fatal;
        this.sessionId = sessionId;
    }

    public boolean hasCode() {
        return code != null;
    }

    public ErrorCode getCode() {
        return code;
    }

    public boolean isFatal() {
        return fatal;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getLogMessage() {
        return getMessage() + " (session " + sessionId + ")";
    }
}
