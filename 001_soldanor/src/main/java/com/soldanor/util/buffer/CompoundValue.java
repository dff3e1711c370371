/*
 * Concatenates the bytes of its parts, in order, into the one array the superclass holds, and
 * keeps the parts for reading.
 */
package com.soldanor.util.buffer;

/** A value made of several values, written one after the other. */
public class CompoundValue extends ValueItem {
    private final ValueItem[] parts;

    public CompoundValue(ValueItem... parts) {
        super(join(parts));
        this.parts = parts;
    }

    public ValueItem[] getParts() {
        return parts.clone();
    }

    /**
     * Sums the lengths first to size the array exactly; e.g. parts of 3 and 2 bytes give 5, the
     * second copied at offset 3.
     */
    private static byte[] join(ValueItem[] parts) {
        int n = 0;
        for (ValueItem p : parts) {
            n += p.getLength();
        }
        byte[] all = new byte[n];
        int pos = 0;
        for (ValueItem p : parts) {
            System.arraycopy(p.getBytes(), 0, all, pos, p.getLength());
            pos += p.getLength();
        }
        return all;
    }
}
