package com.soldanor.snapshot;

/** The raw values of an adapter event, read by field name. */
interface EventValues {
    Object getFieldValue(String fieldName);
}
