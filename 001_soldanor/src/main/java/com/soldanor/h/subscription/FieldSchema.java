package com.soldanor.h.subscription;

import java.util.BitSet;

/** The fields of a table, by position, and which of them carry bytes rather than text. */
public final class FieldSchema {
    private final String[] names;
    private final BitSet binary;

    public FieldSchema(String[] names, BitSet binary) {
        this.names = names;
        this.binary = binary;
    }

    public String[] getNames() {
        return names;
    }

    public boolean hasBinaryFields() {
        return !binary.isEmpty();
    }

    public boolean isBinaryField(int index) {
        return binary.get(index);
    }
}
