package com.soldanor.core;

/** A textual parameter of a request, as the client sent it. */
public final class MimeType {

    private final String value;

    public MimeType(String value) {
        this.value = value;
    }

    public static MimeType parse(String value) {
        return value == null ? null : new MimeType(value);
    }

    public static MimeType of(String value) {
        return parse(value);
    }

    public String getValue() {
        return value;
    }

    /** The value of a parameter that may be absent. */
    public static String valueOf(MimeType type) {
        return type == null ? null : type.value;
    }

    /** Whether the parameter names the given token, case aside. */
    public boolean matches(String token) {
        return value.equalsIgnoreCase(token);
    }

    /** Whether the token is one of the words (separated by spaces or commas) of the value, case aside. */
    public boolean has(String token) {
        if (token == null || token.isEmpty()) {
            return false;
        }
        for (String word : value.split("[\\s,]+")) {
            if (word.equalsIgnoreCase(token)) {
                return true;
            }
        }
        return false;
    }

    /** What the lookup finds under the value. */
    public <T> T resolve(java.util.function.Function<String, T> lookup) {
        return lookup.apply(value);
    }

    /** The value cut to at most {@code max} characters. */
    public String toShortString(int max) {
        return abbreviate(max);
    }

    /** The value cut to at most {@code max} characters, for the log. */
    public String abbreviate(int max) {
        return value.length() <= max ? value : value.substring(0, max) + "...";
    }

    public static String abbreviate(MimeType type, int max) {
        return type == null ? "null" : type.abbreviate(max);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MimeType && ((MimeType) o).value.equals(value);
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
