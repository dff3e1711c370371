package com.soldanor.text;

import com.soldanor.util.collections.LookupMap;

/**
 * The header type table. No field names are shipped with it, so every field gets the generic
 * definition (a case-insensitive list).
 */
class TypeMap extends LookupMap {

    @Override
    public Object get(String name) {
        Object entry = super.get(name);
        return entry == null ? TypeDefinition.GENERIC : entry;
    }
}
