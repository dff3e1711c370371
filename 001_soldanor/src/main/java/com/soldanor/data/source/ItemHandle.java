package com.soldanor.data.source;

/** The handle by which a record looks up an item of its source. */
public interface ItemHandle {
    String getName();
}
