package com.soldanor.data.fields;

import com.soldanor.data.diff.DiffContext;
import com.soldanor.delivery.snapshot.DiffSource;
import com.soldanor.snapshot.ResolvedEntry;

/** An implementation of a diff algorithm, turning a new field value into a patch of the old one. */
public interface DiffAlgorithm {
    /** Whether, when this algorithm yields no patch, the next declared ones may be tried. */
    boolean isChainable();

    /** The patch that turns the old value into the new one, or null if none is worth sending. */
    String computeDiff(DiffSource oldValue, DiffSource newValue, ResolvedEntry entry, DiffContext context);
}
