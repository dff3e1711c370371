/*
 * Keeps what one item was subscribed with (the request, the notification, the item's name, and
 * flags for COMMAND mode and for keeping the snapshot) and undoes its table subscription through
 * the table itself.
 */
package com.soldanor.subscriptions;

import com.soldanor.h.subscription.Notification;
import com.soldanor.h.subscription.TableSubscription;
import com.soldanor.protocol.RequestData;
import com.soldanor.protocol.errors.KeyFieldException;

/**
 * Undoes the subscriptions a builder of one item made: each table is let go (its adapters
 * released) and disposed.
 */
class ItemSubscriber {

    final RequestData request;
    final Notification notification;
    final String itemName;
    final boolean commandMode;
    final boolean keepSnapshot;

    ItemSubscriber(RequestData request, Notification notification, String itemName, boolean commandMode,
            boolean keepSnapshot) throws KeyFieldException {
        this.request = request;
        this.notification = notification;
        this.itemName = itemName;
        this.commandMode = commandMode;
        this.keepSnapshot = keepSnapshot;
    }

    /**
     * Works only through the given table: adapters are released before dispose is called on it,
     * and this holder's fields are left unchanged.
     */
    void unsubscribe(Notification notification, TableSubscription subscription) {
        subscription.releaseAdapters();
        subscription.dispose();
    }
}
