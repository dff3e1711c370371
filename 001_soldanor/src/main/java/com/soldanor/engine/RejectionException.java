/*
 * Keeps, beside the exception's own message, the id of the refused request and a separate error
 * code and text meant for the client.
 */
package com.soldanor.engine;

import com.soldanor.protocol.errors.RequestDeniedException;

/** A request refused by the metadata provider: the code and message that the client is given. */
public class RejectionException extends RequestDeniedException {
    private static final long serialVersionUID = 1L;
    private final String requestId;
    private final int clientErrorCode;
    private final String clientErrorMsg;

    /**
     * The message goes to the superclass as the exception's text. The client's code and text are
     * stored apart, so they may differ from it.
     */
    public RejectionException(String requestId, String message, int clientErrorCode, String clientErrorMsg) {
        super(message);
        this.requestId = requestId;
        this.clientErrorCode = clientErrorCode;
        this.clientErrorMsg = clientErrorMsg;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getClientErrorCode() {
        return clientErrorCode;
    }

    public String getClientErrorMsg() {
        return clientErrorMsg;
    }
}
