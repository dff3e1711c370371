package com.soldanor.delivery.snapshot;

/** A field value that a diff algorithm can read as text. */
public interface DiffSource {
    /** The value as text, or null for a null value. */
    String getValue();
}
