/*
 * Looks up the named attribute and throws a FormatException naming it when the value is absent or
 * empty, so callers always get non-empty text.
 */
package com.soldanor.server;

import com.soldanor.util.Attributes;
import com.soldanor.util.FormatException;

/** Reads a required attribute. */
public final class AttributeReader {
    private AttributeReader() {
    }

    public static String read(Attributes attributes, String name) throws FormatException {
        String value = attributes.get(name);
        if (value == null || value.isEmpty()) {
            throw new FormatException("missing value of " + name);
        }
        return value;
    }
}
