package com.soldanor.interfaces.data;

/** An update of an item whose fields are read by position, from 0 to getMaximumIndex(). */
public interface IndexedItemEvent {
    /** The highest position in use. */
    int getMaximumIndex();

    /** The position of a field, or -1 if the event does not know the field. */
    int getIndex(String name);

    /** The name of the field at a position, or null. */
    String getName(int index);

    /** The value of the field at a position (a String or a byte[]), or null. */
    Object getValue(int index);
}
