package com.soldanor.interfaces.data;

/**
 * The diff algorithms a data adapter can declare for the fields of an item, in order of
 * preference, to have an update of a field sent as a patch of its previous value.
 */
public enum DiffAlgorithm {
    /** A text patch computed by the diff-match-patch library. */
    DIFF_MATCH_PATCH
}
