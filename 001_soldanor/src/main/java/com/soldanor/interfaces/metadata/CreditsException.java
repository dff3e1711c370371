package com.soldanor.interfaces.metadata;

/**
 * Thrown by a metadata provider to refuse a request for lack of credits: it carries the code
 * and, optionally, the message that the client is given.
 */
public class CreditsException extends MetadataException {

    private final int clientErrorCode;

    private final String clientErrorMsg;

    public CreditsException(int clientErrorCode, String message) {
        this(clientErrorCode, message, null);
    }

    public CreditsException(int clientErrorCode, String message, String clientErrorMsg) {
        super(message);
        this.clientErrorCode = clientErrorCode;
        this.clientErrorMsg = clientErrorMsg;
    }

    public int getClientErrorCode() {
        return clientErrorCode;
    }

    public String getClientErrorMsg() {
        return clientErrorMsg;
    }
}
