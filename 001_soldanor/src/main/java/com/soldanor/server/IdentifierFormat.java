package com.soldanor.server;

import com.soldanor.common.Identifier;

/** Turns an identifier a request carries into the text the server keys it by. */
public final class IdentifierFormat {
    private IdentifierFormat() {
    }

    /** The identifier's value, or the given fallback when the value is empty. */
    public static String format(Identifier id, String fallback) {
        String value = id.getValue().trim();
        return value.isEmpty() ? fallback : value;
    }
}
