package com.soldanor.protocol.errors;

import com.soldanor.protocol.ErrorCode;

/** Thrown when a request is refused with a code that the client is given. */
public class ProtocolException extends com.soldanor.core.ProtocolException {
    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;

    public ProtocolException(String message, ErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
