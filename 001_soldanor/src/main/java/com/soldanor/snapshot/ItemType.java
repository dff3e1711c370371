package com.soldanor.snapshot;

import com.soldanor.registry.Rethrowable;
import com.soldanor.registry.SingletonHolder;

/** The registry's singleton standing for the item types of the snapshot tables. */
public class ItemType extends SingletonHolder {
    public ItemType() throws Rethrowable {
        super(ItemType.class.getName());
    }
}
