package com.soldanor.data.store;

import com.soldanor.delivery.snapshot.DiffSource;
import com.soldanor.snapshot.ResolvedEntry;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The value of one field of an update, as the data adapter gave it (a String or a byte[]),
 * together with the metadata of its field.
 */
public class FieldValue implements DiffSource {
    private final Object raw;
    private final ResolvedEntry entry;
    private String text;

    public FieldValue(Object raw, ResolvedEntry entry) {
        this.raw = raw;
        this.entry = entry;
    }

    /** The value as given: a String, a byte[] or null. */
    public Object getRaw() {
        return raw;
    }

    public ResolvedEntry getEntry() {
        return entry;
    }

    public boolean isBinary() {
        return raw instanceof byte[];
    }

    @Override
    public String getValue() {
        if (text == null && raw != null) {
            text = raw instanceof byte[] ? new String((byte[]) raw, StandardCharsets.UTF_8) : raw.toString();
        }
        return text;
    }

    public String asString() {
        return getValue();
    }

    /** The value as UTF-8 bytes, or null for a null value. */
    public byte[] getBytes() {
        if (raw instanceof byte[]) {
            return (byte[]) raw;
        }
        return raw == null ? null : getValue().getBytes(StandardCharsets.UTF_8);
    }

    /** Whether the other value carries the same content. */
    public boolean sameAs(FieldValue other) {
        if (other == null) {
            return raw == null;
        }
        if (raw instanceof byte[] || other.raw instanceof byte[]) {
            return Arrays.equals(getBytes(), other.getBytes());
        }
        return raw == null ? other.raw == null : getValue().equals(other.getValue());
    }

    /** Whether the metadata of the field carries the tag. */
    public boolean matchesTag(String tag) {
        return entry != null && tag.equals(entry.getTag());
    }

    /** Whether the value is the given text. */
    public boolean matchesValue(String value) {
        return value.equals(getValue());
    }

    /** Whether the value starts with the prefix. */
    public boolean matchesPrefix(String prefix) {
        String text = getValue();
        return text != null && text.startsWith(prefix);
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
