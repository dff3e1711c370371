package com.soldanor.snapshot;

/** Where the metadata of the fields of an item is looked up by field name. */
public interface ItemTable {
    /** The entry of a field, or null if none was made yet. */
    ResolvedEntry find(String name);

    /** The entry of a field, made with the defaults if none was made yet. */
    ResolvedEntry getOrCreate(String name);
}
