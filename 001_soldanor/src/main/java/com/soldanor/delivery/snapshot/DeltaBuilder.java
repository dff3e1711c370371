package com.soldanor.delivery.snapshot;

/**
 * Writes a patch of a text as a list of operations on the old text, applied from its start:
 * <ul>
 * <li>retain(n), written {@code n=}: copies the next n characters of the old text;</li>
 * <li>insert(s), written {@code k+s} with k the length of s: writes s;</li>
 * <li>delete(n), written {@code n-}: skips the next n characters of the old text.</li>
 * </ul>
 * What is left of the old text after the last operation is dropped.
 */
interface DeltaBuilder {
    void retain(int count);

    void insert(String text);

    void delete(int count);

    /** The patch written so far. */
    String build();
}
