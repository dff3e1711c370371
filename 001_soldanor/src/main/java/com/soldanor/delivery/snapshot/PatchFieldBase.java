package com.soldanor.delivery.snapshot;

import com.soldanor.snapshot.ItemTable;

/**
 * Decides, field by field, what is sent for a new value: a patch of the previous value or the
 * value itself. The fields are known by their positions in itemNames.
 */
abstract class PatchFieldBase
{
    protected final String[] itemNames;
    protected final boolean snapshotOnly;
    private final Object tag;

    protected PatchFieldBase(String[] itemNames, boolean snapshotOnly, Object tag)
    {
        this.itemNames= itemNames;
        this.snapshotOnly= snapshotOnly;
        this.tag= tag;
    }

    /**
     * What to send for the field at pos: the new value when there is no previous one to patch
     * (or no new one), otherwise what findMatch chooses.
     */
    public DiffSource resolve(DiffSource oldValue, DiffSource newValue, ItemTable table, int pos)
    {
        if (oldValue == null || newValue == null || oldValue.getValue() == null || newValue.getValue() == null)
            return newValue;
        return findMatch(oldValue, newValue, table, pos);
    }

    /** Both values are present: a patch of the old one, or the new one. */
    protected abstract DiffSource findMatch(DiffSource oldValue, DiffSource newValue, ItemTable table, int pos);
}
