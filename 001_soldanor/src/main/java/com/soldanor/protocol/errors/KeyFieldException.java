package com.soldanor.protocol.errors;

import com.soldanor.h.subscription.SubscriptionGroup;
import com.soldanor.h.subscription.TableSubscription;
import com.soldanor.init.BaseException;
import com.soldanor.subscriptions.ErrorCodes;

import java.util.Iterator;

/** A request of a table refused with one of the server's error answers. */
public class KeyFieldException extends BaseException {

    private final ErrorCodes code;

    public KeyFieldException(String message, ErrorCodes code) {
        super(message);
        this.code = code;
    }

    /** The error answer to send to the client. */
    public ErrorCodes getCode() {
        return code;
    }

    /** Lets go the data adapters that the tables of a group, refused by this error, had taken. */
    public void release(SubscriptionGroup group) {
        Iterator<TableSubscription> tables = group.iterator();
        while (tables.hasNext()) {
            tables.next().releaseAdapters();
        }
    }
}
