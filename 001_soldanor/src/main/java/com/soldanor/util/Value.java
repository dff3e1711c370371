package com.soldanor.util;

/** A value read from a message, as text. */
public final class Value {
    private final String text;

    public Value(String text) {
        this.text = text;
    }

    /** The value as text ("" for an absent value). */
    public String asString() {
        return text == null ? "" : text;
    }

    public boolean isEmpty() {
        return text == null || text.isEmpty();
    }

    @Override
    public String toString() {
        return asString();
    }
}
