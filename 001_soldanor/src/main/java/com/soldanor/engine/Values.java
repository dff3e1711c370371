package com.soldanor.engine;

import com.soldanor.util.buffer.ValueItem;

/**
 * The values that stand for a state of a field rather than for its content; they are told
 * apart by identity. Where a field is written as text, all three write no bytes.
 */
public final class Values {

    /** The field did not change since the last update sent. */
    public static final ValueItem UNCHANGED = new ValueItem(new byte[0]);

    /** The field has a null value. */
    public static final ValueItem NULL_VALUE = new ValueItem(new byte[0]);

    /** The field has an empty value. */
    public static final ValueItem EMPTY_VALUE = new ValueItem(new byte[0]);

    private Values() {
    }
}
