package com.soldanor.util.buffer;

/** One character that separates or marks the parts of a message. */
public final class Delimiter {
    final byte value;

    public Delimiter(char c) {
        this.value = (byte) c;
    }

    @Override
    public String toString() {
        return String.valueOf((char) value);
    }
}
