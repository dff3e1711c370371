package com.soldanor.snapshot;

/**
 * The handle that the server gives a data adapter for a subscribed item (the item handle of
 * the smart calls); it identifies the ItemTarget by its id.
 */
public final class TargetKey {
    public final long id;

    TargetKey(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
