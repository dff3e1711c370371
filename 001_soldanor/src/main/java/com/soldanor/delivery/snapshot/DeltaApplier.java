/*
 * Walks the patch from left to right, reading a decimal count and then an operation character at
 * each step, while a second cursor moves through the old text. Retained runs are copied from the
 * old text, inserted runs from the patch itself, and deleted runs only move the old-text cursor.
 */
package com.soldanor.delivery.snapshot;

/** Applies a patch written as DeltaBuilder describes to the old text, giving the new text. */
class DeltaApplier {
    private final String delta;
    private final String source;

    DeltaApplier(String delta, String source) {
        this.delta = delta;
        this.source = source;
    }

    /** @throws IllegalArgumentException if the patch is malformed or goes past the old text */
    String apply() {
        StringBuilder out = new StringBuilder();
        int pos = 0;  // in delta
        int src = 0;  // in source
        while (pos < delta.length()) {
            int start = pos;
            while (pos < delta.length() && Character.isDigit(delta.charAt(pos))) {
                pos++;
            }
            // A count with no digits, or digits that end the patch with no operation after them,
            // is malformed.
            if (pos == start || pos == delta.length()) {
                throw new IllegalArgumentException("Malformed patch at " + start + ": " + delta);
            }
            int count = Integer.parseInt(delta.substring(start, pos));
            char op = delta.charAt(pos++);
            switch (op) {
            case '=':
                if (src + count > source.length()) {
                    throw new IllegalArgumentException("Patch retains past the end: " + delta);
                }
                out.append(source, src, src + count);
                src += count;
                break;
            case '-':
                if (src + count > source.length()) {
                    throw new IllegalArgumentException("Patch deletes past the end: " + delta);
                }
                src += count;
                break;
            case '+':
                // Inserted text follows its operation in the patch, so its count is checked
                // against the patch length. For example, "3=2+ab" on "xyzw" gives "xyzab", and the
                // trailing w is dropped.
                if (pos + count > delta.length()) {
                    throw new IllegalArgumentException("Patch inserts past its end: " + delta);
                }
                out.append(delta, pos, pos + count);
                pos += count;
                break;
            default:
                throw new IllegalArgumentException("Unknown operation " + op + " in patch: " + delta);
            }
        }
        return out.toString();
    }
}
