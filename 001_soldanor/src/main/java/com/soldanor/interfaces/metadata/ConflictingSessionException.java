package com.soldanor.interfaces.metadata;

/**
 * Thrown by a metadata provider refusing a new session because of another session of the same
 * user: the server closes that session (its id is carried) and retries.
 */
public class ConflictingSessionException extends CreditsException {

    private final String conflictingSessionID;

    public ConflictingSessionException(int clientErrorCode, String message, String clientErrorMsg,
            String conflictingSessionID) {
        super(clientErrorCode, message, clientErrorMsg);
        this.conflictingSessionID = conflictingSessionID;
    }

    public String getConflictingSessionID() {
        return conflictingSessionID;
    }
}
