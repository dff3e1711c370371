package com.soldanor.interfaces.metadata;

/** An update that the metadata adapter may change, field by field, before it is sent. */
public interface CustomizableItemEvent {
    void setEndOfSnapshot(boolean endOfSnapshot);

    void setValueAsString(String fieldName, String value);

    void setValueAsByteArray(String fieldName, byte[] value);
}
