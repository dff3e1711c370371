package com.soldanor.util;

import com.soldanor.core.Resolver;

import java.nio.charset.Charset;

/** The server's immutable text value (a sequence of chars), with the parsing helpers it needs. */
public final class MimeType implements CharSequence {
    public static final MimeType EMPTY = new MimeType("");

    private final String value;

    private MimeType(String value) {
        this.value = value;
    }

    public static MimeType of(String value) {
        return value == null ? null : value.isEmpty() ? EMPTY : new MimeType(value);
    }

    public static MimeType parse(String value) {
        return of(value);
    }

    public String getValue() {
        return value;
    }

    /** The value of a parameter that may be absent. */
    public static String valueOf(MimeType type) {
        return type == null ? null : type.value;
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

    public static MimeType fromBytes(byte[] bytes, int offset, int length, Charset charset) {
        return of(new String(bytes, offset, length, charset));
    }

    @Override
    public int length() {
        return value.length();
    }

    @Override
    public char charAt(int index) {
        return value.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return of(value.substring(start, end));
    }

    public boolean contentEquals(CharSequence other) {
        return value.contentEquals(other);
    }

    public boolean contains(CharSequence s) {
        return value.contains(s);
    }

    public int indexOf(String s) {
        return value.indexOf(s);
    }

    /** The parts of the text between the occurrences of the separator. */
    public Tokenizer split(String separator) {
        return new Tokenizer(this, separator);
    }

    /** The value that the resolver gives for this text. */
    public <T, E extends Exception> T parse(Resolver<T, E> resolver) throws E {
        return resolver.resolve(value);
    }

    /** The text as a non-negative decimal int: digits only. */
    public int parseInt() throws NumberParseException {
        if (value.isEmpty()) {
            throw new NumberParseException(value);
        }
        long n = 0;
        for (int i = 0; i < value.length(); i++) {
            int d = Character.digit(value.charAt(i), 10);
            if (d < 0) {
                throw new NumberParseException(value);
            }
            n = n * 10 + d;
            if (n > Integer.MAX_VALUE) {
                throw new NumberParseException(value);
            }
        }
        return (int) n;
    }

    /** True when the text equals the name, ignoring case (as tokens of the protocol compare). */
    public boolean matches(String name) {
        return value.equalsIgnoreCase(name);
    }

    /** This text followed by the given one. */
    public MimeType append(CharSequence other) {
        return of(value + other);
    }

    public MimeType add(CharSequence other) {
        return append(other);
    }

    public MimeType concat(String other) {
        return append(other);
    }

    /** The text as a String. */
    public String build() {
        return value;
    }

    /** The text cut to at most {@code max} chars, for logs and messages. */
    public MimeType truncate(int max) {
        return value.length() <= max ? this : of(value.substring(0, max));
    }

    public String abbreviate(int max) {
        return toShortString(max);
    }

    /** What the lookup finds under the value. */
    public <T> T resolve(java.util.function.Function<String, T> lookup) {
        return lookup.apply(value);
    }

    public String toShortString(int max) {
        return value.length() <= max ? value : value.substring(0, max) + "...";
    }

    public static String abbreviate(MimeType type, int max) {
        return type == null ? "null" : type.toShortString(max);
    }

    /** The text cut to at most {@code max} chars; null stays null. */
    public static MimeType wrap(MimeType type, int max) {
        return type == null ? null : type.truncate(max);
    }

    public MimeType preview(int max) {
        return truncate(max);
    }

    public String toLowerCase(java.util.Locale locale) {
        return value.toLowerCase(locale);
    }

    /** The charset that the text names, as the lookup gives it (null if it names none). */
    public Charset charsetFrom(Supplier2<Charset> lookup) {
        return lookup.get(value);
    }

    /** The date that the resolver reads from the text. */
    public <E extends RuntimeException> java.util.Date toDate(Resolver<java.util.Date, E> resolver) {
        return resolver.resolve(value);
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
