package com.soldanor.core;

/** A filter of the updates of a table group, set on the group and read back by its owner. */
public interface Filter {

    /** Whether an update of the item at the given position passes. */
    boolean accept(int itemIndex, Object update);
}
