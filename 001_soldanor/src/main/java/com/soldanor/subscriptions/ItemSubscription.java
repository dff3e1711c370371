package com.soldanor.subscriptions;

import com.soldanor.h.subscription.Notification;
import com.soldanor.h.subscription.TableSubscription;
import com.soldanor.protocol.RequestData;
import com.soldanor.protocol.TableRequest;

/**
 * The request of one item of a table that a builder subscribes: started on the table once its
 * items and fields are resolved. A MERGE or DISTINCT table refuses a request made in COMMAND mode.
 */
class ItemSubscription {

    /** How the table of the item is subscribed: live updates only, or its snapshot too. */
    enum Type {
        DEFAULT,
        SNAPSHOT
    }

    final RequestData request;
    final Notification notification;
    final String itemName;
    final TableRequest tableRequest;

    ItemSubscription(RequestData request, Notification notification, String itemName, TableRequest tableRequest) {
        this.request = request;
        this.notification = notification;
        this.itemName = itemName;
        this.tableRequest = tableRequest;
    }

    boolean isRejected() {
        return tableRequest.isCommandMode();
    }

    /** Lets the table send live updates of the item to the session. */
    void start(Notification notification, TableSubscription subscription) {
        subscription.setActive(true);
    }
}
