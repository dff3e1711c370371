package com.soldanor.common.subscription;

/** Marks a subscription; a key built from it (push.delivery.ItemKey) shows it through its toString(). */
public interface Marker {
}
