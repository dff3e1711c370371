package com.soldanor.interfaces.data;

import java.util.Enumeration;

/** An update of an item in the older form: the field names come as an Enumeration. */
public interface OldItemEvent {
    /** The value of a field (a String or a byte[]), or null. */
    Object getValue(String fieldName);

    /** The names of the fields the event carries. */
    Enumeration getNames();
}
