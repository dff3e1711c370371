package com.soldanor.interfaces.data;

import java.util.Map;

/**
 * Listener that a data adapter feeds with the updates of the items it has been asked to
 * subscribe; the item is identified by the handle the server passed on subscription.
 */
public interface ItemEventListener {

    /**
     * Delivers an update of the item identified by its handle, as field name to value.
     */
    void smartUpdate(Object itemHandle, Map event, boolean isSnapshot);

    /**
     * Notifies that the data adapter can no longer feed its items.
     */
    void failure(Throwable e);
}
