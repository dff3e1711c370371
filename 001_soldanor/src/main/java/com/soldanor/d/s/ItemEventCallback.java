package com.soldanor.d.s;

import com.soldanor.map.ItemUpdate;
import com.soldanor.map.TableEventHandler;

/**
 * Where the updates of a table's items go: the handler of the session that subscribed the table.
 * Two callbacks match when they lead to the same handler.
 */
public class ItemEventCallback {

    private final TableEventHandler handler;

    public ItemEventCallback() {
        this(null);
    }

    public ItemEventCallback(TableEventHandler handler) {
        this.handler = handler;
    }

    public TableEventHandler getHandler() {
        return handler;
    }

    private volatile boolean diffEnabled = true;

    /** Whether the client takes fields sent as patches; a client that cannot is set so. */
    public void setDiffEnabled(boolean enabled) {
        diffEnabled = enabled;
    }

    /** Whether the client can apply the patches of the algorithm. */
    public boolean supports(com.soldanor.data.fields.DiffAlgorithm algorithm) {
        return diffEnabled;
    }

    public boolean matches(ItemEventCallback other) {
        return other != null && other.handler == handler;
    }

    public void onItemUpdate(ItemUpdate update) {
        if (handler != null) {
            handler.onItemUpdate(update);
        }
    }

    public void onEnd() {
        if (handler != null) {
            handler.onEnd();
        }
    }
}
