package com.soldanor.stream;

import com.soldanor.protocol.errors.KeyFieldException;
import com.soldanor.subscriptions.ErrorCodes;

/** A key-field refusal as a stream delivers it to its handler. */
public class StreamKeyFieldException extends KeyFieldException {

    public StreamKeyFieldException(String message, ErrorCodes code) {
        super(message, code);
    }
}
