package com.soldanor.delivery.snapshot;

import com.soldanor.data.diff.DiffContext;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.snapshot.ResolvedEntry;

/**
 * Frame of a diff algorithm: a patch is computed only when the algorithm is enabled and the two
 * values qualify (canSkipDiff, true when the diff may be computed), and it is sent only when it
 * is within the algorithm's limit for the new value or the algorithm is a full diff; otherwise
 * the value is sent whole.
 */
public abstract class AbstractDiffAlgorithm implements com.soldanor.data.fields.DiffAlgorithm {

    private static final Logger defaultLog = Logger.getLogger(AbstractDiffAlgorithm.class.getName());

    private final String name;
    private final String label;
    private final DiffAlgorithm type;
    private final int priority;

    protected AbstractDiffAlgorithm(String name, String label, DiffAlgorithm type, int priority) {
        this.name = name;
        this.label = label;
        this.type = type;
        this.priority = priority;
    }

    public DiffAlgorithm getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public abstract boolean isDiffEnabled();

    /** Whether a patch is always sent, however long it is. */
    public abstract boolean isFullDiff();

    /** Whether the diff of the two values may be computed. */
    protected abstract boolean canSkipDiff(DiffSource oldValue, DiffSource newValue, ResolvedEntry entry);

    /** The patch, or null if it could not be computed. */
    protected abstract String computeDiff(DiffSource oldValue, DiffSource newValue, ResolvedEntry entry, Logger log);

    /** Whether the patch is worth sending in place of the value. */
    protected abstract boolean isWithinLimit(String delta, DiffSource value);

    /** An algorithm that always gives a patch ends the search; the others let the next be tried. */
    @Override
    public boolean isChainable() {
        return !isFullDiff();
    }

    @Override
    public String computeDiff(DiffSource oldValue, DiffSource newValue, ResolvedEntry entry, DiffContext context) {
        if (!isDiffEnabled()) {
            return null;
        }
        if (oldValue.getValue() == null || newValue.getValue() == null) {
            return null;
        }
        if (!canSkipDiff(oldValue, newValue, entry)) {
            return null;
        }
        Logger log = (context == null || context.getLogger() == null) ? defaultLog : context.getLogger();
        String delta = computeDiff(oldValue, newValue, entry, log);
        if (delta == null || (!isFullDiff() && !isWithinLimit(delta, newValue))) {
            return null;
        }
        return delta;
    }

    @Override
    public String toString() {
        return type + (label == null || label.isEmpty() ? "" : "(" + label + ")");
    }
}
