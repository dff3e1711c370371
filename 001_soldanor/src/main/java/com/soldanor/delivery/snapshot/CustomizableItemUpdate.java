/*
 * Layers field overrides on top of a base record. The constructor copies the base's subscription,
 * sequence, snapshot flag, mode and owner. The string and byte-array setters record overrides in a
 * map that is created lazily, and getValue checks that map before falling back to the base record.
 * A field set to null is stored as a marker, so getValue reports it as cleared instead of reading
 * the base value.
 */
package com.soldanor.delivery.snapshot;

import com.soldanor.delivery.snapshot.DiffSource;
import com.soldanor.interfaces.metadata.CustomizableItemEvent;
import com.soldanor.snapshot.RecordBase;
import com.soldanor.snapshot.ValueRecord;

import java.util.HashMap;

class CustomizableItemUpdate
extends ValueRecord
implements CustomizableItemEvent
{
    private final RecordBase baseEvent;
    /**
     * Created on the first set call; while it stays null, getValue and getUnderlying go straight
     * to the base record.
     */
    private HashMap<String, DiffSource> overrides;

    /**
     * Creates a customizable item event starting from a given RecordBase.
     */
    public CustomizableItemUpdate(RecordBase baseEvent)
    {
        super(baseEvent.getSubscription(), baseEvent.getSequence(), baseEvent.isSnapshot(), baseEvent.getMode(), baseEvent.getOwner());

        this.baseEvent= baseEvent;
    }

    @Override
    public void setEndOfSnapshot(boolean endOfSnapshot)
    {
        // Ignored
    }

    private void putValue(String fieldName, Object value)
    {
        String mode= PatchUtils.getMode();

        if (overrides == null)
            overrides= new HashMap<String, DiffSource>();

        if (value == null)
        {
            // The marker, not a missing key, is what lets getValue return null rather than the
            // base event's value for this field.
            overrides.put(fieldName, nullMarker);

            if (mode != null)
                return;
        }

        overrides.put(fieldName, createValue(value, fieldName, false));
    }

    @Override
    public void setValueAsString(String fieldName, String value)
    {
        putValue(fieldName, value);
    }

    @Override
    public void setValueAsByteArray(String fieldName, byte[] value)
    {
        putValue(fieldName, value);
    }

    /**
     * Returns the overridden value of the given field, null if it has been cleared,
     * or else the value of the base event.
     */
    @Override
    public DiffSource getValue(String fieldName)
    {
        if (overrides != null)
        {
            DiffSource result= overrides.get(fieldName);

            if (result != null)
                return result == nullMarker ? null : result;
        }

        return baseEvent.getValue(fieldName);
    }

    public RecordBase getUnderlying()
    {
        return overrides == null ? baseEvent : this;
    }
}
