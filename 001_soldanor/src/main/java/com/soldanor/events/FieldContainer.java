package com.soldanor.events;

import com.soldanor.util.Value;

/** An event whose fields can be read by name. */
public interface FieldContainer {
    /** The field's value; an absent field gives an empty value. */
    Value getField(String name);
}
