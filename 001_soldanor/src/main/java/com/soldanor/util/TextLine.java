package com.soldanor.util;

/** Text of a value for a report: the value's text on a single line, null for no value. */
public final class TextLine {
    private TextLine() {
    }

    public static String format(Object value) {
        if (value == null) {
            return null;
        }
        return value.toString().replaceAll("\\s+", " ").trim();
    }
}
