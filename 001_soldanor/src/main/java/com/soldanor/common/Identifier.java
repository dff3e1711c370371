package com.soldanor.common;

/** The value of an identifying parameter of a request (e.g. a session id), as the client sent it. */
public final class Identifier {
    private final String value;

    public Identifier(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** Equal to an identifier or a text of the same value. */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Identifier) {
            return value.equals(((Identifier) o).value);
        }
        return value.equals(o);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
