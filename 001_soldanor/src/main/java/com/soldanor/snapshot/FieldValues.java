package com.soldanor.snapshot;

import com.soldanor.data.store.FieldValue;

/** Field values of an update, read by field name. */
public interface FieldValues {
    /** The value of a field; a field the update does not carry gives a value of null. */
    FieldValue field(String name);
}
