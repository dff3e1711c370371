package com.soldanor.util;

import com.soldanor.common.ClientException;

/** Thrown on an internal failure of the server; tells whether the client may retry. */
public class ServerException extends ClientException {
    private static final long serialVersionUID = 1L;

    public ServerException(String message, boolean retryable) {
        super(message, retryable);
    }
}
