package com.soldanor.interfaces.data;

import java.util.Iterator;

/** An update of an item, read field by field. */
public interface ItemEvent {
    /** The value of a field (a String or a byte[]), or null. */
    Object getValue(String fieldName);

    /** The names of the fields the event carries. */
    Iterator getNames();
}
