package com.soldanor.protocol.errors;

import com.soldanor.subscriptions.ErrorCodes;

/** A request of a table refused with one of the server's error answers. */
public class ItemRequestException extends KeyFieldException {

    public ItemRequestException(String message, ErrorCodes code) {
        super(message, code);
    }
}
